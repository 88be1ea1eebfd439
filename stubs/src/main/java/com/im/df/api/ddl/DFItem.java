// Stand-in for the host application's API (not part of this module): an item of a schema.
package com.im.df.api.ddl;

/**
 * An item of a schema (entity, field, view).
 */
public interface DFItem {

    /** Stable id, unique within the schema. */
    String getId();

    String getName();

    /** The schema holding the item. */
    DFSchema getSchema();
}
