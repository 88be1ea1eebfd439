// Stand-in for the host application's API (not part of this module): settings of the button widget (kept plain).
package com.im.ijc.widgets.button;

import com.chemaxon.ijc.form.api.ButtonWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Wraps the forms-model widget; the widget kind itself is not part of the stand-in.
 */
public class ButtonSettings extends CommonWidgetSettings<ButtonWidget> {

    public ButtonSettings(ButtonWidget widget, DFSchema schema) {
        super(widget);
    }
}
