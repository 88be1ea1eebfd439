// Stand-in for the host application's API (not part of this module): the sheet widget factory (offered for several fields).
package com.im.ijc.widgets.sheet;

import com.chemaxon.ijc.form.api.SheetWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.widgets.common.GenericWidgetFactory;
import com.im.ijc.widgets.table.WBTable;

import java.util.List;

/**
 * Makes sheets bound to all the descriptor's fields: the table widget with the sheet's settings.
 */
public class WBSheetFactory extends GenericWidgetFactory<SheetWidget> {

    public WBSheetFactory() {
    }

    @Override
    public String getFactoryId() {
        return "sheetWidgetFactory";
    }

    @Override
    public String getDisplayName() {
        return "Sheet";
    }

    @Override
    public IJCWidget.DesignerHandle createWidget(DesignerHandleDescriptor descriptor) {
        return new WBTable(descriptor, new WBSheetSettings(new SheetWidget(), descriptor.getView().getDataTree().getSchema(), null));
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
