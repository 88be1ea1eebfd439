package com.im.ijc.formview.ui;

import java.awt.Rectangle;

import org.netbeans.api.visual.action.AlignWithMoveDecorator;
import org.netbeans.api.visual.action.AlignWithWidgetCollector;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.ResizeStrategy;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

/**
 * Resize counterpart of {@link MultiMoveStrategyProvider}: while the scene snaps to edges, the
 * library's align provider snaps the dragged edges to other widgets and shows the guide lines;
 * otherwise the suggested bounds are used as they are.
 */
final class AlignWithResizeStrategyProvider implements ResizeStrategy, ResizeProvider {

    private final SceneModel scene;
    private final org.netbeans.modules.visual.action.AlignWithResizeStrategyProvider delegate;

    AlignWithResizeStrategyProvider(SceneModel scene, AlignWithWidgetCollector collector, LayerWidget interactionLayer, AlignWithMoveDecorator decorator) {
        this.scene = scene;
        // Outer bounds, as for moves: the collector's regions are whole widget bounds.
        this.delegate = new org.netbeans.modules.visual.action.AlignWithResizeStrategyProvider(collector, interactionLayer, decorator, true);
    }

    @Override
    public Rectangle boundsSuggested(Widget widget, Rectangle originalBounds, Rectangle suggestedBounds, ResizeProvider.ControlPoint controlPoint) {
        // A fresh rectangle either way: ResizeWithinBoundsStrategy corrects the result in place.
        if (!scene.isSnapToEdge()) {
            return new Rectangle(suggestedBounds);
        }
        return new Rectangle(delegate.boundsSuggested(widget, originalBounds, suggestedBounds, controlPoint));
    }

    @Override
    public void resizingStarted(Widget widget) {
        delegate.resizingStarted(widget);
    }

    @Override
    public void resizingFinished(Widget widget) {
        // Always passed on, so guide lines never outlive the resize even if snapping was switched
        // off meanwhile.
        delegate.resizingFinished(widget);
    }
}
