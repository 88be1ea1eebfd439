package com.im.ijc.formview.actions;

import java.awt.Rectangle;

/**
 * Aligns the selected widgets of the active form on the largest bottom edge among them.
 */
public final class AlignBottomAction extends AlignAction {

    @Override
    int edge(Rectangle bounds) {
        return bounds.y + bounds.height;
    }

    @Override
    int outermost(int edge1, int edge2) {
        return Math.max(edge1, edge2);
    }

    @Override
    boolean isHorizontal() {
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/im/ijc/formview/actions/alignBottom.png";
    }
}
