// Stand-in for the host application's API (not part of this module): rows of a data tree with a current row per vertex.
package com.im.df.api.dml;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFField;
import javax.swing.event.ChangeListener;

/**
 * Rows of a data tree, with a current row per vertex.
 */
public interface DFResultSet {

    DFDataTree getDataTree();

    VertexState getRootVertexState();

    /** The state of that vertex, or null when the vertex is not in this result set's tree. */
    VertexState getVertexState(DFDataTree.Vertex vertex);

    DFQuery getWorkingQuery();

    /**
     * The rows of one vertex and its current row. Listeners are told synchronously, on the thread
     * that made the change.
     */
    interface VertexState {

        DFDataTree.Vertex getVertex();

        DFResultSet getResultSet();

        int getRowCount();

        /** The current row, -1 when there are no rows. */
        int getCurrentRow();

        /** Moves to the row (clamped to the rows); fires only when the row changes. */
        void setCurrentRow(int row);

        /** The field's value in the current row, null without a row. */
        Object getValue(DFField field);

        /** The field's value in that row, null outside the rows. */
        Object getValue(int row, DFField field);

        /** Sets the field's value in the current row (ignored without a row) and fires. */
        void setValue(DFField field, Object value);

        void addChangeListener(ChangeListener l);

        void removeChangeListener(ChangeListener l);
    }
}
