// Stand-in for the host application's API (not part of this module): moves the active view to its first row.
package com.im.ijc.core.api.actions;

import com.im.df.api.dml.DFResultSet;

public class GotoFirstRowAction extends RowAction {

    @Override
    void move(DFResultSet.VertexState vertexState) {
        vertexState.setCurrentRow(0);
    }

    @Override
    public String getName() {
        return "First Row";
    }
}
