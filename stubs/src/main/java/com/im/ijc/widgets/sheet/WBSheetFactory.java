// Stand-in for the host application's API (not part of this module): the sheet widget factory (offered for several fields; makes no widget here).
package com.im.ijc.widgets.sheet;

import com.chemaxon.ijc.form.api.SheetWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.widgets.common.GenericWidgetFactory;

import java.util.List;

/**
 * The sheet widget is not part of the stand-in, so no widget is made (callers treat null as "nothing inserted").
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
        return null;
    }

    @Override
    public IJCWidget.DesignerHandle restoreWidget(DesignerHandleDescriptor descriptor) {
        return null;
    }

    @Override
    public Optional<DesignerHandleDescriptor> askRebind(DesignerHandleDescriptor descriptor, List<? extends DFField> formBoundFields) {
        return Optional.of(descriptor);
    }
}
