package com.im.ijc.formview.ui;

import com.im.ijc.core.api.views.IJCWidget;

import java.awt.Dimension;
import java.awt.Rectangle;

public class PasteResolvePlacementSupport extends ResolvePlacementSupport {

	private final static int MOVE_OFFSET = 15;
	private final Rectangle preferredPlacement;

	public PasteResolvePlacementSupport(final IJCWidget.DesignerHandle ijcw, final Rectangle preferredPlacement,
			final SceneModel model) {
		super(ijcw, model);
		this.preferredPlacement = preferredPlacement;
	}

	@Override
	public Rectangle resolve() {
		// This is the same Rectangle instance as preferredPlacement, so the translations below
		// also move the caller's rectangle.
		Rectangle computedPlacement = preferredPlacement;
		if (!adjustSceneBounds(computedPlacement)) {
			do {
				// contains uses Rectangle.equals, so only a node with exactly the same position
				// and size counts as a collision.
				if (!collisionList.contains(computedPlacement)) {
					// there is no collision at all
					return computedPlacement;
				}
				// Steps diagonally until the rectangle is free or pinned into the bottom-right
				// corner. Example: scene 100x100, rectangle 20x20 at (0,0) moves to (15,15),
				// (30,30) and so on, then is clamped to (80,80).
				computedPlacement.translate(MOVE_OFFSET, MOVE_OFFSET);
			} while (!adjustSceneBounds(computedPlacement));
		}
		return computedPlacement;
	}

	/**
	 * Moves the rectangle back inside the maximum scene size if it exceeds the right or bottom edge.
	 *
	 * @param computedPlacement The placement
	 * @return True if the rectangle reaches both the right and the bottom edge of the scene
	 */
	private boolean adjustSceneBounds(Rectangle computedPlacement) {
		final Dimension max = model.getSceneSizeConstraint().getMaximumSize();
		if (computedPlacement.x + computedPlacement.width > max.width) {
			computedPlacement.x = Math.max(0, max.width - computedPlacement.width);
		}
		if (computedPlacement.y + computedPlacement.height > max.height) {
			computedPlacement.y = Math.max(0, max.height - computedPlacement.height);
		}
		// Both edges must be touched, so a rectangle clamped on only one side keeps moving.
		return computedPlacement.x + computedPlacement.width >= max.width
				&& computedPlacement.y + computedPlacement.height >= max.height;
	}
}
