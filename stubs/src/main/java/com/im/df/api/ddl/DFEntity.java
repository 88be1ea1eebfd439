// Stand-in for the host application's API (not part of this module): an entity holding fields.
package com.im.df.api.ddl;

/**
 * An entity (table) holding fields.
 */
public interface DFEntity extends DFItem {

    DFItemContainer<DFField> getFields();
}
