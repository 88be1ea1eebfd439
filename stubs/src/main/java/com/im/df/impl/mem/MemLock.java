// Stand-in for the host application's API (not part of this module): the in-memory schema's reentrant write lock.
package com.im.df.impl.mem;

import com.im.commons.progress.DFLock;
import com.im.commons.progress.DFLockable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reentrant write lock of a schema. Waiting is bounded so that a mistake shows as an exception,
 * not as a hung program.
 */
final class MemLock implements DFLockable {

    private static final long TIMEOUT_SECONDS = 60;

    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public DFLock obtainLock(String message) {
        try {
            if (!lock.tryLock(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IllegalStateException("Lock not obtained in time: " + message);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the lock: " + message, ex);
        }
        AtomicBoolean released = new AtomicBoolean();
        return () -> {
            if (released.compareAndSet(false, true)) {
                lock.unlock();
            }
        };
    }
}
