// Stand-in for the host application's API (not part of this module): a forms-model widget bound to one field.
package com.chemaxon.ijc.form.api;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;

/**
 * A widget that shows one field: the first of its bound fields.
 */
public abstract class AbstractSingleFieldWidget extends AbstractWidget {

    protected AbstractSingleFieldWidget(String typeId) {
        super(typeId);
    }

    /** The first bound field, null when none is bound. */
    public FieldReference getField() {
        return getFields().isEmpty() ? null : getFields().get(0);
    }
}
