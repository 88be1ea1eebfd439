// Stand-in for the host application's API (not part of this module): in-memory rows of a data tree.
package com.im.df.impl.mem;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFQuery;
import com.im.df.api.dml.DFResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.event.ChangeListener;
import org.openide.util.ChangeSupport;

/**
 * In-memory rows of a data tree's root entity. Each row maps fields to values, so removing or
 * adding fields later leaves the other values in place.
 */
public class MemResultSet implements DFResultSet {

    private final MemDataTree tree;
    private final State rootState = new State();
    private final DFQuery workingQuery = new DFQuery() {
    };

    public MemResultSet(MemDataTree tree) {
        this.tree = tree;
    }

    /** Adds a row; values in the root entity's field order (missing ones are null). */
    public void addRow(Object... values) {
        List<DFField> fields = tree.getRootEntity().getFields().getItems();
        if (values.length > fields.size()) {
            throw new IllegalArgumentException(values.length + " values for " + fields.size() + " fields");
        }
        Map<DFField, Object> row = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(fields.get(i), values[i]);
        }
        rootState.add(row);
    }

    @Override
    public DFDataTree getDataTree() {
        return tree;
    }

    @Override
    public VertexState getRootVertexState() {
        return rootState;
    }

    @Override
    public VertexState getVertexState(DFDataTree.Vertex vertex) {
        return tree.getRootVertex().equals(vertex) ? rootState : null;
    }

    @Override
    public DFQuery getWorkingQuery() {
        return workingQuery;
    }

    /** Rows and current row of the root vertex; listeners hear of changes synchronously. */
    private final class State implements VertexState {

        private final List<Map<DFField, Object>> rows = new ArrayList<>();
        private final ChangeSupport cs = new ChangeSupport(this);
        private int currentRow = -1;

        void add(Map<DFField, Object> row) {
            synchronized (this) {
                rows.add(row);
                if (currentRow < 0) {
                    currentRow = 0;
                }
            }
            cs.fireChange();
        }

        @Override
        public DFDataTree.Vertex getVertex() {
            return tree.getRootVertex();
        }

        @Override
        public DFResultSet getResultSet() {
            return MemResultSet.this;
        }

        @Override
        public synchronized int getRowCount() {
            return rows.size();
        }

        @Override
        public synchronized int getCurrentRow() {
            return currentRow;
        }

        @Override
        public void setCurrentRow(int row) {
            synchronized (this) {
                int clamped = rows.isEmpty() ? -1 : Math.max(0, Math.min(row, rows.size() - 1));
                if (clamped == currentRow) {
                    return;
                }
                currentRow = clamped;
            }
            cs.fireChange();
        }

        @Override
        public synchronized Object getValue(DFField field) {
            return currentRow < 0 ? null : rows.get(currentRow).get(field);
        }

        @Override
        public synchronized Object getValue(int row, DFField field) {
            return row < 0 || row >= rows.size() ? null : rows.get(row).get(field);
        }

        @Override
        public void setValue(DFField field, Object value) {
            synchronized (this) {
                if (currentRow < 0) {
                    return;
                }
                rows.get(currentRow).put(field, value);
            }
            cs.fireChange();
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            cs.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            cs.removeChangeListener(l);
        }
    }
}
