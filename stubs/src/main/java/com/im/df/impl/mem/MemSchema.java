// Stand-in for the host application's API (not part of this module): an in-memory schema.
package com.im.df.impl.mem;

import com.im.commons.progress.DFLockable;
import com.im.df.api.ddl.DFSchema;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An in-memory schema holding data trees, with one write lock and the user's script-rights flag.
 */
public class MemSchema implements DFSchema {

    private final MemLock lock = new MemLock();
    private final List<MemDataTree> dataTrees = new CopyOnWriteArrayList<>();
    private volatile boolean scriptRights = true;

    public MemSchema() {
    }

    /** Adds a data tree whose root vertex stands for a new entity of that name. */
    public MemDataTree addDataTree(String name, String rootEntityName) {
        MemDataTree tree = new MemDataTree(this, name, rootEntityName);
        dataTrees.add(tree);
        return tree;
    }

    /** Removes the tree; its vertices become invalid. */
    public void removeDataTree(MemDataTree tree) {
        dataTrees.remove(tree);
    }

    boolean contains(MemDataTree tree) {
        return dataTrees.contains(tree);
    }

    @Override
    public DFLockable getLockable() {
        return lock;
    }

    /** Whether the user may create or edit scripts (default true). */
    public boolean isScriptRights() {
        return scriptRights;
    }

    public void setScriptRights(boolean scriptRights) {
        this.scriptRights = scriptRights;
    }
}
