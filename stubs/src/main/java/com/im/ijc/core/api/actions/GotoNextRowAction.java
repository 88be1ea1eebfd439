// Stand-in for the host application's API (not part of this module): moves the active view to its next row.
package com.im.ijc.core.api.actions;

import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.util.IJCCoreUtils;

public class GotoNextRowAction extends RowAction {

    @Override
    void move(DFResultSet.VertexState vertexState) {
        IJCCoreUtils.setNewSelection(vertexState, 1);
    }

    @Override
    public String getName() {
        return "Next Row";
    }
}
