// Stand-in for the host application's API (not part of this module): the forms model of a label widget.
package com.chemaxon.ijc.form.api;

/**
 * A label widget; it saves only what every widget saves.
 */
public class LabelWidget extends AbstractWidget {

    public LabelWidget() {
        super(WidgetTypeId.LABEL_WIDGET.getId());
    }
}
