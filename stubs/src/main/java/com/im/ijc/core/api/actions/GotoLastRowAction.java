// Stand-in for the host application's API (not part of this module): moves the active view to its last row.
package com.im.ijc.core.api.actions;

import com.im.df.api.dml.DFResultSet;

public class GotoLastRowAction extends RowAction {

    @Override
    void move(DFResultSet.VertexState vertexState) {
        vertexState.setCurrentRow(vertexState.getRowCount() - 1);
    }

    @Override
    public String getName() {
        return "Last Row";
    }
}
