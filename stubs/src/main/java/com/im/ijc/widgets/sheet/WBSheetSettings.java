// Stand-in for the host application's API (not part of this module): settings of the sheet widget (kept plain).
package com.im.ijc.widgets.sheet;

import com.chemaxon.ijc.form.api.SheetWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Wraps the forms-model widget, which keeps the bound fields (and the sheet's own saved values).
 */
public class WBSheetSettings extends CommonWidgetSettings<SheetWidget> {

    public WBSheetSettings(SheetWidget widget, DFSchema schema, CFClassifier classifier) {
        super(widget);
    }
}
