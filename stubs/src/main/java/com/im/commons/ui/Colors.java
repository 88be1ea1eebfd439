// Stand-in for the host application's API (not part of this module): converts colors to and from "#rrggbb" text.
package com.im.commons.ui;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts between AWT colors and the "#rrggbb" text the forms model stores. Null or blank text
 * means "no color".
 */
public final class Colors {

    private static final Logger LOG = Logger.getLogger(Colors.class.getName());

    private Colors() {
    }

    /** "#rrggbb" (the '#' may be left out) to a color; null for null, blank or unreadable text. */
    public static Color toAwtColor(String hexColor) {
        if (hexColor == null || hexColor.isBlank()) {
            return null;
        }
        String hex = hexColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            return new Color(Integer.parseInt(hex, 16) & 0xffffff);
        } catch (NumberFormatException ex) {
            LOG.log(Level.WARNING, "Not a color: {0}", hexColor);
            return null;
        }
    }

    /** A color to "#rrggbb" (alpha is dropped); null for null. */
    public static String toHexString(Color color) {
        if (color == null) {
            return null;
        }
        return String.format("#%06x", color.getRGB() & 0xffffff);
    }
}
