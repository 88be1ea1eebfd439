/*
 * Resolves the placement of a designer handle to the rectangle given at construction, returning
 * that same instance without deriving a position from the model.
 */
package com.im.ijc.formview.ui;

import com.im.ijc.core.api.views.IJCWidget;

import java.awt.Rectangle;

public class InsertResolvePlacementSupport extends ResolvePlacementSupport{

    private final Rectangle preferredPlacement;
    public InsertResolvePlacementSupport(IJCWidget.DesignerHandle ijcw, Rectangle preferredPlacement, SceneModel model) {
        super(ijcw, model);
        this.preferredPlacement = preferredPlacement;
    }

    @Override
    public Rectangle resolve()
    {
        return preferredPlacement;
    }
    
}
