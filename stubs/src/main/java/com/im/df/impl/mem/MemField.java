// Stand-in for the host application's API (not part of this module): an in-memory field with its capabilities.
package com.im.df.impl.mem;

import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.XAttributeCapability;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFView;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory, queryable field. Capabilities: its data type and its extended attributes.
 */
public class MemField implements DFField {

    private final MemEntity entity;
    private final String name;
    private final Map<String, String> xAttributes = new ConcurrentHashMap<>();
    private final List<DFCapability> capabilities;
    private volatile DFView privateTo;
    private volatile boolean queryable = true;

    MemField(MemEntity entity, String name, Class<?> type) {
        this.entity = entity;
        this.name = name;
        DFFieldDataTypeCapability typeCap = () -> type;
        XAttributeCapability xCap = () -> Collections.unmodifiableMap(xAttributes);
        this.capabilities = List.of(typeCap, xCap);
    }

    /** Makes the field private to one view (null: shared by every view of its tree). */
    public void setPrivateTo(DFView view) {
        privateTo = view;
    }

    public DFView getPrivateTo() {
        return privateTo;
    }

    /** Sets an extended attribute (offered through {@link XAttributeCapability}). */
    public void setXAttribute(String attribute, String value) {
        xAttributes.put(attribute, value);
    }

    @Override
    public DFEntity getEntity() {
        return entity;
    }

    @Override
    public boolean isQueryable() {
        return queryable;
    }

    public void setQueryable(boolean queryable) {
        this.queryable = queryable;
    }

    @Override
    public Collection<? extends DFCapability> getCapabilities() {
        return capabilities;
    }

    @Override
    public String getId() {
        return entity.getId() + "." + name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DFSchema getSchema() {
        return entity.getSchema();
    }

    @Override
    public String toString() {
        return name;
    }
}
