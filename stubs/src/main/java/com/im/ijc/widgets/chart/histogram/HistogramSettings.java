// Stand-in for the host application's API (not part of this module): settings of the histogram widget (kept plain).
package com.im.ijc.widgets.chart.histogram;

import com.chemaxon.ijc.form.api.HistogramWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.chart.ChartSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class HistogramSettings extends ChartSettings<HistogramWidget, HistogramSettings> {

    public HistogramSettings(HistogramWidget widget, DFSchema schema) {
        super(widget);
    }
}
