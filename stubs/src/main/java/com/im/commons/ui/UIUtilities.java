// Stand-in for the host application's API (not part of this module): Swing thread helpers.
package com.im.commons.ui;

import javax.swing.SwingUtilities;

/**
 * Helpers for the event dispatch thread.
 */
public final class UIUtilities {

    private UIUtilities() {
    }

    /** Fails fast when UI state is touched outside the event dispatch thread. */
    public static void checkEDT() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Not in the event dispatch thread: " + Thread.currentThread().getName());
        }
    }

    /** Runs at once when on the event dispatch thread, otherwise queues it there. */
    public static void invokeInAwtOrLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
