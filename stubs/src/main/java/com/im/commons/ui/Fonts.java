// Stand-in for the host application's API (not part of this module): converts fonts to and from the forms model's font text.
package com.im.commons.ui;

import java.awt.Font;

/**
 * The forms model keeps a font as text "name style size" with style one of plain, bold, italic,
 * bolditalic, e.g. "Dialog bolditalic 12". Null or empty text means the default font (null AWT font).
 */
public final class Fonts {

    private static final String[] STYLES = {"plain", "bold", "italic", "bolditalic"};

    private Fonts() {
    }

    /** Returns null for null, empty or malformed text. The name may hold spaces, so it is parsed from the end. */
    public static Font toAwtFont(String formsModelFont) {
        if (formsModelFont == null) {
            return null;
        }
        String text = formsModelFont.trim();
        int sizeStart = text.lastIndexOf(' ');
        int styleStart = sizeStart < 0 ? -1 : text.lastIndexOf(' ', sizeStart - 1);
        if (styleStart <= 0) {
            return null;
        }
        String style = text.substring(styleStart + 1, sizeStart);
        for (int i = 0; i < STYLES.length; i++) {
            if (STYLES[i].equals(style)) {
                try {
                    int size = Integer.parseInt(text.substring(sizeStart + 1));
                    // Font.BOLD = 1, Font.ITALIC = 2: the array index is the AWT style.
                    return new Font(text.substring(0, styleStart), i, size);
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
        }
        return null;
    }

    public static String toFormsModelFont(Font font) {
        if (font == null) {
            return null;
        }
        return font.getName() + " " + STYLES[font.getStyle() & 3] + " " + font.getSize();
    }

    public static Font getDefaultFont() {
        return new Font(Font.DIALOG, Font.PLAIN, 12);
    }
}
