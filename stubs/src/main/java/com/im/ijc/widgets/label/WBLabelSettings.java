// Stand-in for the host application's API (not part of this module): settings of the label widget (kept plain).
package com.im.ijc.widgets.label;

import com.chemaxon.ijc.form.api.LabelWidget;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class WBLabelSettings extends CommonWidgetSettings<LabelWidget> {

    public WBLabelSettings(LabelWidget widget) {
        super(widget);
    }
}
