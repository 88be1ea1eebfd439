package com.im.ijc.formview.ui;

import com.im.ijc.core.api.views.IJCWidget;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Set;

import org.netbeans.api.visual.action.ResizeControlPointResolver;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.widget.Widget;

/**
 * Finds which of the eight handles of a selected widget's {@link DynamicResizeBorder} a point is
 * on. Only the directions the widget's settings allow count, so a handle that is not drawn cannot
 * be grabbed either.
 */
final class EightResizePointsResolver implements ResizeControlPointResolver {

    private final SceneModel scene;

    EightResizePointsResolver(SceneModel scene) {
        this.scene = scene;
    }

    @Override
    public ResizeProvider.ControlPoint resolveControlPoint(Widget widget, Point point) {
        // Handles are drawn on selected widgets only. The select action runs before the resize
        // action, so a press on a not yet selected widget has selected it by now.
        if (!widget.getState().isSelected()) {
            return null;
        }
        Object object = scene.findObject(widget);
        if (!(object instanceof IJCWidget.DesignerHandle)) {
            return null;
        }
        Set<ResizeProvider.ControlPoint> directions = ((IJCWidget.DesignerHandle) object).getFormData().getResizeDirections();
        if (directions == null) {
            return null;
        }
        // The band is the node widget's own border size: the scene's may have changed since the
        // widget was made.
        int size = widget instanceof NodeWidget ? ((NodeWidget) widget).getBorderSize() : scene.getBorderSize();
        Rectangle bounds = widget.getBounds();
        if (bounds == null) {
            return null;
        }
        for (ResizeProvider.ControlPoint controlPoint : directions) {
            if (DynamicResizeBorder.handleBounds(bounds, size, controlPoint).contains(point)) {
                return controlPoint;
            }
        }
        return null;
    }
}
