// Stand-in for the host application's API (not part of this module): progress feedback of a data operation.
package com.im.commons.progress;

/**
 * Progress feedback of a data operation.
 */
public interface DFFeedback {

    /** Ends the feedback; calling it again is harmless. */
    void finish();
}
