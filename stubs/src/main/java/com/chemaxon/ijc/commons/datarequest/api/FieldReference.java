// Stand-in for the host application's API (not part of this module): a widget's reference to a bound field.
package com.chemaxon.ijc.commons.datarequest.api;

import java.util.Objects;

/**
 * Names a field by its entity's id and its own id, so a saved form can find it again in the data tree.
 */
public class FieldReference {

    private final String entityId;
    private final String fieldId;

    public FieldReference(String entityId, String fieldId) {
        this.entityId = entityId;
        this.fieldId = fieldId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldReference r && Objects.equals(entityId, r.entityId) && Objects.equals(fieldId, r.fieldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityId, fieldId);
    }
}
