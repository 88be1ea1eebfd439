// Stand-in for the host application's API (not part of this module): small helpers over result sets and views.
package com.im.ijc.core.api.util;

import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.impl.mem.MemField;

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

    /** True when the field can be used in the view as it is: shared, or private to that view. */
    public static boolean isItemSharable(DFView view, DFField field) {
        return !(field instanceof MemField) || ((MemField) field).getPrivateTo() == null
                || ((MemField) field).getPrivateTo().equals(view);
    }

    /** Shares the fields with every view of their tree. */
    public static void fixSharing(DFView view, List<? extends DFField> fields) {
        for (DFField field : fields) {
            if (field instanceof MemField) {
                ((MemField) field).setPrivateTo(null);
            }
        }
    }
}
