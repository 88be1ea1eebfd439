// Stand-in for the host application's API (not part of this module): base of table widgets (none exists in the stand-in).
package com.im.ijc.widgets.table;

import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.widgets.abstractwidget.StaticWidget;
import com.im.ijc.widgets.table.settings.WBTableSettings;

/**
 * A widget showing many rows in a table (its browse component).
 */
public abstract class AbstractTableWidget extends StaticWidget<WBTableSettings> {

    protected AbstractTableWidget(DesignerHandleDescriptor descriptor) {
        super(descriptor);
    }

    @Override
    public boolean isMultipleRow() {
        return true;
    }
}
