// Stand-in for the host application's API (not part of this module): settings of the box plot widget (kept plain).
package com.im.ijc.widgets.chart.boxplot;

import com.chemaxon.ijc.form.api.BoxPlotWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.chart.ChartSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class BoxPlotSettings extends ChartSettings<BoxPlotWidget, BoxPlotSettings> {

    public BoxPlotSettings(BoxPlotWidget widget, DFSchema schema) {
        super(widget);
    }
}
