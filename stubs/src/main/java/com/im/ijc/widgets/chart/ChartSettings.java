// Stand-in for the host application's API (not part of this module): common base of the chart widgets' settings.
package com.im.ijc.widgets.chart;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Settings of a chart widget; T is the concrete settings class.
 */
public abstract class ChartSettings<W extends AbstractWidget, T> extends CommonWidgetSettings<W> {

    protected ChartSettings(W widget) {
        super(widget);
    }
}
