// Stand-in for the host application's API (not part of this module): the items of one kind that an item holds.
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;
import java.util.List;

/**
 * The items of one kind that an item holds, e.g. the fields of an entity.
 */
public interface DFItemContainer<T extends DFItem> {

    /** The item with that id, or null. */
    DFItem findItemById(String id);

    /** The items in their order (a snapshot). */
    List<T> getItems();

    /**
     * Removes the item.
     *
     * @param flag unused by the stand-in
     * @param env the environment of the writing operation
     */
    void remove(T item, boolean flag, DFEnvironmentRW env);
}
