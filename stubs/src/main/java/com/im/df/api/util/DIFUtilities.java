// Stand-in for the host application's API (not part of this module): helpers over schema items.
package com.im.df.api.util;

import com.im.commons.progress.DFLockable;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.dml.DFQuery;
import com.im.df.api.ddl.DFSchema;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helpers over schema items.
 */
public final class DIFUtilities {

    private DIFUtilities() {
    }

    /** The lock of the item's schema. */
    public static DFLockable getLockable(DFItem item) {
        DFSchema schema = item.getSchema();
        return schema != null ? schema.getLockable() : null;
    }

    /** The field's capability of that kind; null for other items or when the field has none. */
    public static <T extends DFCapability> T findCapability(DFItem item, Class<T> capabilityClass) {
        if (item instanceof DFField) {
            for (DFCapability cap : ((DFField) item).getCapabilities()) {
                if (capabilityClass.isInstance(cap)) {
                    return capabilityClass.cast(cap);
                }
            }
        }
        return null;
    }

    /** The stand-in's queries have no conditions, so no field is used in them. */
    public static Collection<?> findSimpleFieldUsagesInQuery(DFQuery query, DFField field) {
        return Collections.emptyList();
    }

    /** The entities of the vertex's tree (the stand-in's trees have the root entity only). */
    public static Collection<DFEntity> findAllTreeEntities(DFDataTree.Vertex vertex) {
        List<DFEntity> entities = new ArrayList<>();
        entities.add(vertex.getEntity());
        return entities;
    }
}
