// Stand-in for the host application's API (not part of this module): an in-memory data tree with a root entity and views.
package com.im.df.impl.mem;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFSchema;

/**
 * An in-memory data tree: a root vertex with its entity, and the views on the tree. Equality is
 * identity.
 */
public class MemDataTree implements DFDataTree {

    private final MemSchema schema;
    private final String name;
    private final MemEntity rootEntity;
    private final Vertex rootVertex = new RootVertex();

    MemDataTree(MemSchema schema, String name, String rootEntityName) {
        this.schema = schema;
        this.name = name;
        this.rootEntity = new MemEntity(this, rootEntityName);
    }

    public MemEntity getRootEntity() {
        return rootEntity;
    }

    /** Adds a view with its saved configuration (null or empty: a new view). */
    public MemView addView(String name, String configuration) {
        return new MemView(this, name, configuration);
    }

    @Override
    public Vertex getRootVertex() {
        return rootVertex;
    }

    @Override
    public DFSchema getSchema() {
        return schema;
    }

    MemSchema getMemSchema() {
        return schema;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    private final class RootVertex implements Vertex {

        @Override
        public boolean isValid() {
            return schema.contains(MemDataTree.this);
        }

        @Override
        public DFEntity getEntity() {
            return rootEntity;
        }

        @Override
        public String toString() {
            return name + ":" + rootEntity.getName();
        }
    }
}
