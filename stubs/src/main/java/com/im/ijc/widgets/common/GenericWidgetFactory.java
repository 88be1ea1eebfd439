// Stand-in for the host application's API (not part of this module): base of widget factories making forms-model widgets W.
package com.im.ijc.widgets.common;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.IJCWidgetFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the field remapping of copied widgets; subclasses make the widgets.
 */
public abstract class GenericWidgetFactory<W extends AbstractWidget> implements IJCWidgetFactory {

    /** Points each field reference at its mapped destination field; references without one are dropped. */
    @Override
    public void updateWidgetFields(AbstractWidget widget, Map<DFField, DFField> fieldsMapping) {
        List<FieldReference> result = new ArrayList<>();
        for (FieldReference ref : widget.getFields()) {
            for (Map.Entry<DFField, DFField> e : fieldsMapping.entrySet()) {
                DFField src = e.getKey();
                DFField dest = e.getValue();
                if (src != null && dest != null && src.getId().equals(ref.getFieldId())
                        && src.getEntity().getId().equals(ref.getEntityId())) {
                    result.add(new FieldReference(dest.getEntity().getId(), dest.getId()));
                    break;
                }
            }
        }
        widget.setFields(result);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getFactoryId() + "]";
    }
}
