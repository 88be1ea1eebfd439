// Stand-in for the host application's API (not part of this module): small helpers over result sets and views.
package com.im.ijc.core.api.util;

import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;

import java.util.List;

public final class IJCCoreUtils {

    private IJCCoreUtils() {
    }

    /** Moves the current row by delta, kept within the rows. */
    public static void setNewSelection(DFResultSet.VertexState vertexState, int delta) {
        int count = vertexState.getRowCount();
        if (count == 0) {
            return;
        }
        int row = Math.max(0, Math.min(count - 1, vertexState.getCurrentRow() + delta));
        vertexState.setCurrentRow(row);
    }

    /** The stand-in has no sharing of items between views. */
    public static boolean isItemSharable(DFView view, DFField field) {
        return false;
    }

    public static void fixSharing(DFView view, List<? extends DFField> fields) {
        // nothing is shared in the stand-in
    }
}
