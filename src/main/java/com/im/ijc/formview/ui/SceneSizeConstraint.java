/*
 * Supplies the minimum and maximum sizes used to clamp widgets in the scene.
 */
package com.im.ijc.formview.ui;

import java.awt.Dimension;

public interface SceneSizeConstraint {

    Dimension getMinimumSize();

    Dimension getMaximumSize();

}
