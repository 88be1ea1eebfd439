package com.im.ijc.formview.actions;

import java.awt.Rectangle;

/**
 * Aligns the selected widgets of the active form on the smallest left edge among them.
 */
public final class AlignLeftAction extends AlignAction {

    @Override
    int edge(Rectangle bounds) {
        return bounds.x;
    }

    @Override
    int outermost(int edge1, int edge2) {
        return Math.min(edge1, edge2);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }

    @Override
    protected String iconResource() {
        return "com/im/ijc/formview/actions/alignLeft.png";
    }
}
