// Stand-in for the host application's API (not part of this module): the forms model of a radar chart widget.
package com.chemaxon.ijc.form.api;

/**
 * A radar chart widget; it saves only what every widget saves.
 */
public class RadarChartWidget extends AbstractWidget {

    public RadarChartWidget() {
        super("radarChartWidgetFactory");
    }
}
