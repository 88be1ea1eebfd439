// Stand-in for the host application's API (not part of this module): an in-memory entity holding fields.
package com.im.df.impl.mem;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFItemContainer;
import com.im.df.api.ddl.DFSchema;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An in-memory entity. Its id is derived from the tree and entity names, so that saved forms
 * find their fields again when the same schema is built anew.
 */
public class MemEntity implements DFEntity {

    private final MemDataTree tree;
    private final String name;
    private final List<DFField> fields = new CopyOnWriteArrayList<>();
    private final Fields container = new Fields();

    MemEntity(MemDataTree tree, String name) {
        this.tree = tree;
        this.name = name;
    }

    /** Adds a queryable field holding values of that type. */
    public MemField addField(String name, Class<?> type) {
        MemField field = new MemField(this, name, type);
        fields.add(field);
        return field;
    }

    @Override
    public DFItemContainer<DFField> getFields() {
        return container;
    }

    @Override
    public String getId() {
        return tree.getName() + "." + name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DFSchema getSchema() {
        return tree.getSchema();
    }

    @Override
    public String toString() {
        return name;
    }

    private final class Fields implements DFItemContainer<DFField> {

        @Override
        public DFItem findItemById(String id) {
            for (DFField f : fields) {
                if (f.getId().equals(id)) {
                    return f;
                }
            }
            return null;
        }

        @Override
        public List<DFField> getItems() {
            return new ArrayList<>(fields);
        }

        @Override
        public void remove(DFField item, boolean flag, DFEnvironmentRW env) {
            fields.remove(item);
        }
    }
}
