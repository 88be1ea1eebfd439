// Stand-in for the host application's API (not part of this module): a tree of entities with a root vertex.
package com.im.df.api.ddl;

/**
 * A tree of entities. Equality is identity.
 */
public interface DFDataTree {

    Vertex getRootVertex();

    DFSchema getSchema();

    String getName();

    /**
     * A node of the tree, standing for one entity.
     */
    interface Vertex {

        /** True while the tree still exists in its schema. */
        boolean isValid();

        DFEntity getEntity();
    }
}
