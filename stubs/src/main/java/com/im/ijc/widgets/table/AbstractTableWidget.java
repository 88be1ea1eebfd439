// Stand-in for the host application's API (not part of this module): base of table widgets.
package com.im.ijc.widgets.table;

import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;
import com.im.ijc.widgets.abstractwidget.RowFollowingWidget;

/**
 * A widget showing many rows in a table (its browse component); S is the table's or the sheet's settings.
 */
public abstract class AbstractTableWidget<S extends CommonWidgetSettings<?>> extends RowFollowingWidget<S> {

    protected AbstractTableWidget(DesignerHandleDescriptor descriptor) {
        super(descriptor);
    }

    @Override
    public boolean isMultipleRow() {
        return true;
    }
}
