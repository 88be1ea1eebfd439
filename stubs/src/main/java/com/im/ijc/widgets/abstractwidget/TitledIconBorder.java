// Stand-in for the host application's API (not part of this module): the titled border of container widgets.
package com.im.ijc.widgets.abstractwidget;

import javax.swing.border.TitledBorder;

/**
 * A titled border; title and title font come from TitledBorder.
 */
public class TitledIconBorder extends TitledBorder {

    public TitledIconBorder() {
        super("");
    }
}
