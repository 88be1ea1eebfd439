/*
 * Gives subclasses the scene bounds of every other node as a collision list, built once in the
 * constructor, for their resolve method to test candidate rectangles against. setPlacementToWidget
 * calls resolve and applies the result to a widget, offsetting it by the model's border size.
 */
package com.im.ijc.formview.ui;

import com.google.common.base.Preconditions;
import com.im.ijc.core.api.views.IJCWidget;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.visual.widget.Widget;

/**
 * Base class for resolving the placement of a widget. It collects the scene bounds of all other nodes as collisions.
 */
public abstract class ResolvePlacementSupport {

	protected final SceneModel model;
	protected final List<Rectangle> collisionList;

	public ResolvePlacementSupport(final IJCWidget.DesignerHandle ijcw, final SceneModel model) {
		this.model = Preconditions.checkNotNull(model, "model");
		this.collisionList = buildCollisionList(ijcw);
	}

	private List<Rectangle> buildCollisionList(final IJCWidget.DesignerHandle ijcw) {
		List<Rectangle> collisions = new ArrayList<Rectangle>();

		for (IJCWidget.DesignerHandle handle : model.getNodes()) {
			// The node being placed is skipped by identity so it never collides with itself.
			if (handle == ijcw) {
				continue;
			}
			final Widget collisionWidget = model.findWidget(handle);
			final Rectangle collision = collisionWidget.convertLocalToScene(collisionWidget.getBounds());
			collisions.add(collision);
		}
		return collisions;
	}

	public abstract Rectangle resolve();

	public final void setPlacementToWidget(Widget widget) {
		final Rectangle bestSolution = resolve();
		final int borderSize = model.getBorderSize();
		// Example: resolved (100, 50, 200, 80) with border 4 gives location (104, 54) and bounds
		// starting at (-4, -4), so the widget with its border covers exactly the resolved
		// rectangle.
		widget.setPreferredLocation(new Point(bestSolution.x + borderSize, bestSolution.y + borderSize));
		widget.setPreferredBounds(new Rectangle(-borderSize, -borderSize, bestSolution.width, bestSolution.height));
	}
}
