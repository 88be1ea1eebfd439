// Stand-in for the host application's API (not part of this module): the forms model of a histogram chart widget.
package com.chemaxon.ijc.form.api;

/**
 * A histogram chart widget; it saves only what every widget saves.
 */
public class HistogramWidget extends AbstractWidget {

    public HistogramWidget() {
        super("histogramWidgetFactory");
    }
}
