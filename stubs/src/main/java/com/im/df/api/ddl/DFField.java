// Stand-in for the host application's API (not part of this module): a field of an entity.
package com.im.df.api.ddl;

import java.util.Collection;

/**
 * A field (column) of an entity.
 */
public interface DFField extends DFItem {

    DFEntity getEntity();

    /** Whether queries may use the field. */
    boolean isQueryable();

    Collection<? extends DFCapability> getCapabilities();
}
