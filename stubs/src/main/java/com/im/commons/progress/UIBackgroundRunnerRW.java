// Stand-in for the host application's API (not part of this module): runs a writing job on a worker thread under a lock.
package com.im.commons.progress;

import java.util.logging.Level;
import java.util.logging.Logger;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;

/**
 * Runs {@link #phase1InRequestProcessor()} on a worker thread while holding the lockable's lock,
 * with a writing environment from {@link #getEnvironment()}.
 */
public abstract class UIBackgroundRunnerRW extends BackgroundRunner {

    private static final Logger LOG = Logger.getLogger(UIBackgroundRunnerRW.class.getName());
    private static final RequestProcessor RP = new RequestProcessor(UIBackgroundRunnerRW.class.getName(), 4);

    private final DFLockable lockable;
    private final String taskName;
    private final boolean flag;
    private volatile DFEnvironmentRW environment;

    /**
     * @param flag passed on to the environment (unused by the stand-in)
     */
    public UIBackgroundRunnerRW(DFLockable lockable, String taskName, boolean flag) {
        this.lockable = lockable;
        this.taskName = taskName;
        this.flag = flag;
    }

    /** The environment of the running work; null outside of it. */
    protected DFEnvironmentRW getEnvironment() {
        return environment;
    }

    @Override
    public Task start() {
        return RP.post(this::runLocked);
    }

    private void runLocked() {
        DFLock lock = null;
        try {
            lock = lockable.obtainLock(taskName);
            environment = EnvUtils.createDefaultEnvironmentRW(lock, taskName, flag);
            phase1InRequestProcessor();
        } catch (RuntimeException ex) {
            // The task must still finish so that waiters wake up.
            LOG.log(Level.WARNING, "Task failed: " + taskName, ex);
        } finally {
            if (environment != null) {
                environment.getFeedback().finish();
                environment = null;
            }
            if (lock != null) {
                lock.release();
            }
        }
    }
}
