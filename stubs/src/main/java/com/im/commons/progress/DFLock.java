// Stand-in for the host application's API (not part of this module): a held lock on data.
package com.im.commons.progress;

/**
 * A held lock; release it in a finally block.
 */
public interface DFLock {

    /** Gives the lock back; a second call does nothing. */
    void release();
}
