// Stand-in for the host application's API (not part of this module): creates data-operation environments.
package com.im.commons.progress;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates environments for data operations. Feedback only logs the end of the operation.
 */
public final class EnvUtils {

    private static final Logger LOG = Logger.getLogger(EnvUtils.class.getName());

    private EnvUtils() {
    }

    /**
     * @param lock the held lock the writes happen under
     * @param name the operation's name
     * @param flag unused by the stand-in (no progress UI)
     */
    public static DFEnvironmentRW createDefaultEnvironmentRW(DFLock lock, String name, boolean flag) {
        return new Env(name);
    }

    public static DFEnvironmentRO createDefaultEnvironmentRO() {
        return new Env("read");
    }

    private static final class Env implements DFEnvironmentRW, DFFeedback {

        private final String name;
        private volatile boolean finished;

        Env(String name) {
            this.name = name;
        }

        @Override
        public DFFeedback getFeedback() {
            return this;
        }

        @Override
        public void finish() {
            if (!finished) {
                finished = true;
                LOG.log(Level.FINE, "Finished: {0}", name);
            }
        }
    }
}
