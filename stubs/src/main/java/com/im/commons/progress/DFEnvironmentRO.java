// Stand-in for the host application's API (not part of this module): environment of a read-only data operation.
package com.im.commons.progress;

/**
 * Environment of a read-only data operation.
 */
public interface DFEnvironmentRO {

    DFFeedback getFeedback();
}
