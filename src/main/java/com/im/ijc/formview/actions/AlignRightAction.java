package com.im.ijc.formview.actions;

import java.awt.Rectangle;

/**
 * Aligns the selected widgets of the active form on the largest right edge among them.
 */
public final class AlignRightAction extends AlignAction {

    @Override
    int edge(Rectangle bounds) {
        return bounds.x + bounds.width;
    }

    @Override
    int outermost(int edge1, int edge2) {
        return Math.max(edge1, edge2);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }

    @Override
    protected String iconResource() {
        return "com/im/ijc/formview/actions/alignRight.png";
    }
}
