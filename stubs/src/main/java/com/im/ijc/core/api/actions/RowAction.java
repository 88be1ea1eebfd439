// Stand-in for the host application's API (not part of this module): base of the actions that move the active view's current row.
package com.im.ijc.core.api.actions;

import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.views.AbstractViewTopComponent;

abstract class RowAction extends FormAction {

    /** Moves the row of the vertex state, which has at least one row. */
    abstract void move(DFResultSet.VertexState vertexState);

    @Override
    public void performAction() {
        AbstractViewTopComponent form = activeForm();
        DFResultSet rs = form == null ? null : form.getResultSet();
        DFResultSet.VertexState vs = rs == null ? null : rs.getRootVertexState();
        if (vs != null && vs.getRowCount() > 0) {
            move(vs);
        }
    }
}
