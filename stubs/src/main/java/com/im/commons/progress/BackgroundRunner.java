// Stand-in for the host application's API (not part of this module): a job run off the event dispatch thread.
package com.im.commons.progress;

import org.openide.util.Task;

/**
 * A job whose work runs on a worker thread.
 */
public abstract class BackgroundRunner {

    /** The work; runs on the worker thread. */
    public abstract void phase1InRequestProcessor();

    /** Starts the work; the returned task finishes when it is done. */
    public abstract Task start();
}
