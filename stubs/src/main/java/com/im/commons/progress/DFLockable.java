// Stand-in for the host application's API (not part of this module): something that can be locked for writing.
package com.im.commons.progress;

/**
 * Something that can be locked for writing (the schema in the stand-in).
 */
public interface DFLockable {

    /**
     * Waits for the lock; the same thread may obtain it again.
     *
     * @param message what the lock is for (used in messages)
     * @throws IllegalStateException when the lock cannot be obtained in time
     */
    DFLock obtainLock(String message);
}
