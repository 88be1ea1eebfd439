// Stand-in for the host application's API (not part of this module): look-and-feel tweaks.
package com.im.commons.ui;

import javax.swing.JComponent;

/**
 * Look-and-feel tweaks.
 */
public final class MacUtil {

    private MacUtil() {
    }

    /** Lets the parent's background show through the component. */
    public static void setTransparent(JComponent component) {
        component.setOpaque(false);
    }
}
