// Stand-in for the host application's API (not part of this module): the forms model of a sheet widget.
package com.chemaxon.ijc.form.api;

/**
 * A sheet widget; it saves only what every widget saves.
 */
public class SheetWidget extends AbstractWidget {

    public SheetWidget() {
        super(WidgetTypeId.SHEET_WIDGET.getId());
    }
}
