// Stand-in for the host application's API (not part of this module): settings of the scatter plot widget (kept plain).
package com.im.ijc.widgets.chart.scatter;

import com.chemaxon.ijc.form.api.ScatterPlotWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.chart.ChartSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class ScatterPlotSettings extends ChartSettings<ScatterPlotWidget, ScatterPlotSettings> {

    public ScatterPlotSettings(ScatterPlotWidget widget, DFSchema schema) {
        super(widget);
    }
}
