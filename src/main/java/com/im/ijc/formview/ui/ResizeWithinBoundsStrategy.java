/*
 * Wraps another resize strategy and corrects its suggested bounds in the widget's local
 * coordinates, keeping the widget's top-left corner at or beyond the scene origin. When the lookup
 * holds a SceneSizeConstraint, it also trims the far edges to the maximum size and raises the size
 * to the minimum. The delegate's rectangle is adjusted in place and returned.
 */
package com.im.ijc.formview.ui;

import com.google.common.base.Preconditions;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.ResizeStrategy;
import org.netbeans.api.visual.widget.Widget;

/**
 * {@link ResizeStrategy} implementation that ensures that the widget's bounds remain inside the scene and within the
 * {@link SceneSizeConstraint} found in the widget's lookup.
 */
final class ResizeWithinBoundsStrategy implements ResizeStrategy {

    private final ResizeStrategy delegate;

    public ResizeWithinBoundsStrategy(final ResizeStrategy delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
    }

    @Override
    public Rectangle boundsSuggested(Widget widget, Rectangle originalBounds, Rectangle suggestedBounds, ResizeProvider.ControlPoint controlPoint) {
        final Rectangle resultBounds = delegate.boundsSuggested(widget, originalBounds, suggestedBounds, controlPoint);

        // The checks use scene coordinates, but the corrections go to the local rectangle; a shift
        // leaves the translation unchanged, so both agree.
        final Rectangle resultSceneBounds = widget.convertLocalToScene(resultBounds);
        if (resultSceneBounds.y < 0) {
            // Example: scene y of -5 moves y down by 5 and cuts height by 5, so the bottom edge
            // stays where it was and the top sits at 0.
            resultBounds.y -= resultSceneBounds.y;
            resultBounds.height += resultSceneBounds.y;
        }
        if (resultSceneBounds.x < 0) {
            resultBounds.x -= resultSceneBounds.x;
            resultBounds.width += resultSceneBounds.x;
        }

        SceneSizeConstraint sizeConstraint = widget.getLookup().lookup(SceneSizeConstraint.class);
        // Without a constraint in the lookup only the top and left clamping applies.
        if (sizeConstraint != null) {
            final Dimension maxSize = sizeConstraint.getMaximumSize();
            if (resultSceneBounds.y + resultSceneBounds.height > maxSize.getHeight()) {
                // Example: scene bottom at 510 with maximum height 500 cuts height by 10; the
                // compound assignment casts the double result back to int.
                resultBounds.height += (maxSize.getHeight() - (resultSceneBounds.y + resultSceneBounds.height));
            }
            if (resultSceneBounds.x + resultSceneBounds.width > maxSize.getWidth()) {
                resultBounds.width += (maxSize.getWidth() - (resultSceneBounds.x + resultSceneBounds.width));
            }
            // The minimum is applied last, so it wins over the maximum trimming if the two
            // conflict.
            final Dimension minSize = sizeConstraint.getMinimumSize();
            if (resultBounds.height < minSize.getHeight()) {
                resultBounds.height = (int) minSize.getHeight();
            }
            if (resultBounds.width < minSize.getWidth()) {
                resultBounds.width = (int) minSize.getWidth();
            }
        }

        return resultBounds;
    }
}
