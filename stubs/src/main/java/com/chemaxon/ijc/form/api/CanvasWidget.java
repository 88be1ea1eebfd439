// Stand-in for the host application's API (not part of this module): the forms model of a canvas widget.
package com.chemaxon.ijc.form.api;

/**
 * A canvas widget; it saves only what every widget saves.
 */
public class CanvasWidget extends AbstractWidget {

    public CanvasWidget() {
        super(WidgetTypeId.CANVAS_WIDGET.getId());
    }
}
