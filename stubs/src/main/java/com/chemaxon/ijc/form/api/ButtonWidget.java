// Stand-in for the host application's API (not part of this module): the forms model of a button widget.
package com.chemaxon.ijc.form.api;

/**
 * A button widget; it saves only what every widget saves.
 */
public class ButtonWidget extends AbstractWidget {

    public ButtonWidget() {
        super(WidgetTypeId.BUTTON_WIDGET.getId());
    }
}
