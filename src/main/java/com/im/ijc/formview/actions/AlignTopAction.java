package com.im.ijc.formview.actions;

import java.awt.Rectangle;

/**
 * Aligns the selected widgets of the active form on the smallest top edge among them.
 */
public final class AlignTopAction extends AlignAction {

    @Override
    int edge(Rectangle bounds) {
        return bounds.y;
    }

    @Override
    int outermost(int edge1, int edge2) {
        return Math.min(edge1, edge2);
    }

    @Override
    boolean isHorizontal() {
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/im/ijc/formview/actions/alignTop.png";
    }
}
