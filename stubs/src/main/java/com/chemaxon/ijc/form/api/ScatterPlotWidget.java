// Stand-in for the host application's API (not part of this module): the forms model of a scatter plot chart widget.
package com.chemaxon.ijc.form.api;

/**
 * A scatter plot chart widget; it saves only what every widget saves.
 */
public class ScatterPlotWidget extends AbstractWidget {

    public ScatterPlotWidget() {
        super("scatterPlotWidgetFactory");
    }
}
