/*
 * Holds the chosen font and four update flags, filled by the panel.
 */
package com.im.ijc.formview.fonts;

import java.awt.Font;

public class FormUpdateData {

    Font font = new Font(null, Font.PLAIN, 11);
    boolean updateRenderers;
    boolean updateTableHeaders;
    boolean updateBorders;
    boolean updateCF;
}
