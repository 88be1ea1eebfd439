// Stand-in for the host application's API (not part of this module): settings of the radar chart widget (kept plain).
package com.im.ijc.widgets.chart.radar;

import com.chemaxon.ijc.form.api.RadarChartWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.chart.ChartSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class RadarChartSettings extends ChartSettings<RadarChartWidget, RadarChartSettings> {

    public RadarChartSettings(RadarChartWidget widget, DFSchema schema) {
        super(widget);
    }
}
