// Stand-in for the host application's API (not part of this module): environment of a data operation that writes.
package com.im.commons.progress;

/**
 * Environment of a writing data operation; made for a held lock.
 */
public interface DFEnvironmentRW extends DFEnvironmentRO {
}
