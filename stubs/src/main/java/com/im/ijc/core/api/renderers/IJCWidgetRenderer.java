// Stand-in for the host application's API (not part of this module): how a widget draws its field's value.
package com.im.ijc.core.api.renderers;

/**
 * A renderer of a widget; the stand-in keeps only the font of the saved renderer.
 */
public interface IJCWidgetRenderer {

    /** Forms-model font text ("name style size"), null for the default font. */
    String getFont();
}
