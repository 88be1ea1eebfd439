// Stand-in for the host application's API (not part of this module): an in-memory view keeping its configuration.
package com.im.df.impl.mem;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFItemContent;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An in-memory view. Its configuration is kept in memory; every store is also handed to the
 * onSave consumer (e.g. to write it to a file) and told to the content's listeners.
 */
public class MemView implements DFView {

    private final MemDataTree tree;
    private final String name;
    private volatile String configuration;
    private volatile Consumer<String> onSave;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final DFItemContent content = new DFItemContent() {
        @Override
        public String getConfiguration() {
            return configuration;
        }

        @Override
        public void setConfiguration(String configuration, DFEnvironmentRW env) {
            MemView.this.configuration = configuration;
            Consumer<String> c = onSave;
            if (c != null) {
                c.accept(configuration);
            }
            ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener l : listeners) {
                l.stateChanged(event);
            }
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            listeners.add(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            listeners.remove(l);
        }
    };

    MemView(MemDataTree tree, String name, String configuration) {
        this.tree = tree;
        this.name = name;
        this.configuration = configuration;
    }

    /** Called with the new configuration each time it is stored. */
    public void setOnSave(Consumer<String> onSave) {
        this.onSave = onSave;
    }

    @Override
    public DFDataTree getDataTree() {
        return tree;
    }

    @Override
    public DFItemContent getItemContent() {
        return content;
    }

    @Override
    public String getId() {
        return tree.getName() + ".view." + name;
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
}
