// Stand-in for the host application's API (not part of this module): the table widget factory (offered for several fields).
package com.im.ijc.widgets.table;

import com.chemaxon.ijc.form.api.TableWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.widgets.common.GenericWidgetFactory;
import com.im.ijc.widgets.table.settings.WBTableSettings;

import java.util.List;

/**
 * Makes tables bound to all the descriptor's fields.
 */
public class WBTableFactory extends GenericWidgetFactory<TableWidget> {

    public WBTableFactory() {
    }

    @Override
    public String getFactoryId() {
        return "tableWidgetFactory";
    }

    @Override
    public String getDisplayName() {
        return "Table";
    }

    @Override
    public IJCWidget.DesignerHandle createWidget(DesignerHandleDescriptor descriptor) {
        return new WBTable(descriptor, new WBTableSettings(new TableWidget(), descriptor.getView().getDataTree().getSchema(), null));
    }

    @Override
    public IJCWidget.DesignerHandle restoreWidget(DesignerHandleDescriptor descriptor) {
        return new WBTable(descriptor, descriptor.getSettings());
    }

    @Override
    public Optional<DesignerHandleDescriptor> askRebind(DesignerHandleDescriptor descriptor, List<? extends DFField> formBoundFields) {
        return Optional.of(descriptor);
    }
}
