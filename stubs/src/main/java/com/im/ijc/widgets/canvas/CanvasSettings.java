// Stand-in for the host application's API (not part of this module): settings of the canvas widget (kept plain).
package com.im.ijc.widgets.canvas;

import com.chemaxon.ijc.form.api.CanvasWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class CanvasSettings extends CommonWidgetSettings<CanvasWidget> {

    public CanvasSettings(CanvasWidget widget, DFSchema schema) {
        super(widget);
    }
}
