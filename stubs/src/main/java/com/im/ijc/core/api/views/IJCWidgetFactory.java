// Stand-in for the host application's API (not part of this module): makes widgets of one kind (registered under IJC/FormComponents).
package com.im.ijc.core.api.views;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;

import java.util.List;
import java.util.Map;

public interface IJCWidgetFactory {

    String getFactoryId();

    String getDisplayName();

    /** May return null when the user cancels. */
    IJCWidget.DesignerHandle createWidget(DesignerHandleDescriptor descriptor);

    IJCWidget.DesignerHandle restoreWidget(DesignerHandleDescriptor descriptor);

    /** Absent when the user cancels. */
    Optional<DesignerHandleDescriptor> askRebind(DesignerHandleDescriptor descriptor, List<? extends DFField> formBoundFields);

    /** Rebinds a copied forms-model widget; the map goes from source to destination field (value may be null). */
    void updateWidgetFields(AbstractWidget widget, Map<DFField, DFField> fieldsMapping);
}
