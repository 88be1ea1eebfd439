// Stand-in for the host application's API (not part of this module): settings of the outline widget (kept plain).
package com.im.ijc.widgets.outline;

import com.chemaxon.ijc.form.api.TreeTableWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class OutlineSettings extends CommonWidgetSettings<TreeTableWidget> {

    public OutlineSettings(TreeTableWidget widget, DFSchema schema) {
        super(widget);
    }
}
