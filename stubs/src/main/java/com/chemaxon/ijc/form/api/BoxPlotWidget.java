// Stand-in for the host application's API (not part of this module): the forms model of a box plot chart widget.
package com.chemaxon.ijc.form.api;

/**
 * A box plot chart widget; it saves only what every widget saves.
 */
public class BoxPlotWidget extends AbstractWidget {

    public BoxPlotWidget() {
        super("boxPlotWidgetFactory");
    }
}
