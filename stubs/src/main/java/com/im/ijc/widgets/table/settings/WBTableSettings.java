// Stand-in for the host application's API (not part of this module): settings of the table widget (kept plain).
package com.im.ijc.widgets.table.settings;

import com.chemaxon.ijc.form.api.TableWidget;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

/**
 * Wraps the forms-model widget, which keeps the bound fields (and the table's own saved values).
 */
public class WBTableSettings extends CommonWidgetSettings<TableWidget> {

    public WBTableSettings(TableWidget widget, DFSchema schema, CFClassifier classifier) {
        super(widget);
    }
}
