// Stand-in for the host application's API (not part of this module): a single-field widget's saved renderer settings.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Keeps only the renderer's font, the one renderer setting the form configuration carries.
 */
public class Renderer {

    /** "name style size" text (see Fonts), null for the default font. */
    private String font;

    public Renderer() {
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }
}
