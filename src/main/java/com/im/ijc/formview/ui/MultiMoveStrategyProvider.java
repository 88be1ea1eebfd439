/*
 * Moves every selected widget of a SceneModel together during a drag. getOriginalLocation records
 * each selected widget's start. locationSuggested optionally snaps through the alignment delegate
 * and keeps the selection's union inside the scene. setNewLocation moves the dragged widget
 * through the delegate and shifts the others by the same offset. movementFinished clears all
 * recorded state, so getOldPositions and getNewPositions must be read before it.
 */
package com.im.ijc.formview.ui;

import com.google.common.collect.ImmutableMap;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.AlignWithMoveDecorator;
import org.netbeans.api.visual.action.AlignWithWidgetCollector;
import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.action.MoveStrategy;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.action.AlignWithMoveStrategyProvider;

public final class MultiMoveStrategyProvider implements MoveStrategy, MoveProvider
{

	private final Map<Widget, Point> originalLocations = new HashMap<Widget, Point>();
	private final AlignWithMoveStrategyProvider delegate;
	/**
	 * Filled on the first setNewLocation of a drag, before anything moves; newPositions is
	 * refreshed on each later call, so it ends with the final locations.
	 */
	private final Map<Widget, Point> oldPositions = new HashMap<>();
	private final Map<Widget, Point> newPositions = new HashMap<>();

	public MultiMoveStrategyProvider(AlignWithWidgetCollector collector, LayerWidget interactionLayer, AlignWithMoveDecorator decorator)
	{
		this.delegate = new AlignWithMoveStrategyProvider(collector, interactionLayer, decorator, true);
	}

	@Override
	public Point locationSuggested(Widget widget, Point originalLocation, Point suggestedLocation)
	{
		// With snapping off, the raw suggestion takes the place of the snapped one. Either is
		// still kept inside the scene below.
		Point delegateSuggestedLocation = ((SceneModel) widget.getScene()).isSnapToEdge() ?
				delegate.locationSuggested(widget, originalLocation, suggestedLocation) : new Point(suggestedLocation);
		//Make sure we don't move multiwidgets out of scene range.
		Point widgetLocation = widget.getLocation();
		Rectangle widgetBounds = widget.getBounds();
		Rectangle bounds = widget.convertLocalToScene(widgetBounds);

		// Joining with every selected widget's scene bounds makes the clamping below hold for the
		// whole selection.
		bounds = expandToSelectedWidgets((SceneModel) widget.getScene(), bounds);

		// Shifts the union by the step from the widget's current location to the suggestion.
		// Example: a union at x 10 moved by -30 reaches -20, so the suggested x grows by 20 and
		// the left edge stays at 0.
		bounds.translate(delegateSuggestedLocation.x - widgetLocation.x, delegateSuggestedLocation.y - widgetLocation.y);
		if (bounds.y < 0)
		{
			delegateSuggestedLocation.y -= bounds.y;
		}
		if (bounds.x < 0)
		{
			delegateSuggestedLocation.x -= bounds.x;
		}

		// Without a SceneSizeConstraint in the lookup, only the top and left edges are held.
		SceneSizeConstraint sizeConstraint = widget.getLookup().lookup(SceneSizeConstraint.class);

		if (sizeConstraint != null)
		{
			Dimension maxSize = sizeConstraint.getMaximumSize();
			if (bounds.y + bounds.height > maxSize.getHeight())
			{
				// Example: a union bottom at 520 against a maximum height of 500 pulls the
				// suggestion up by 20; the compound assignment truncates the double result to int.
				delegateSuggestedLocation.y += (maxSize.getHeight() - (bounds.y + bounds.height));
			}
			if (bounds.x + bounds.width > maxSize.getWidth())
			{
				delegateSuggestedLocation.x += (maxSize.getWidth() - (bounds.x + bounds.width));
			}

		}

		return delegateSuggestedLocation;
	}

	@Override
	public void movementStarted(Widget widget)
	{
		this.delegate.movementStarted(widget);
		widget.getScene().getView().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void movementFinished(Widget widget)
	{
		this.delegate.movementFinished(widget);
		widget.getScene().getView().setCursor(null);
		originalLocations.clear();
		oldPositions.clear();
		newPositions.clear();
	}

	@Override
	public Point getOriginalLocation(Widget widget)
	{
		SceneModel scene = (SceneModel)widget.getScene();
		for(Object o : scene.getSelectedObjects())
		{
			Widget w = scene.findWidget(o);
			originalLocations.put(w, ActionFactory.createDefaultMoveProvider().getOriginalLocation(w));
		}
		return this.delegate.getOriginalLocation(widget);
	}

	/**
	 * Similar to getOriginalLocation we intercept this method,
	 * to set all locations of the multiselection.
	 *
	 * @param widget
	 * @param location
	 */
	@Override
	public void setNewLocation(Widget widget, Point location)
	{
		boolean collectOldPositions = oldPositions.isEmpty();
		boolean collectNewPositions = !collectOldPositions;

		if(collectOldPositions)
		{
			oldPositions.put(widget, widget.getPreferredLocation());
		}
		delegate.setNewLocation(widget, location);
		if(collectNewPositions)
		{
			newPositions.put(widget, widget.getPreferredLocation());
		}

		Point originalLocation = originalLocations.get(widget);
		if(originalLocation == null)
		{
			return;
		}

		// The offset is measured from the dragged widget's recorded start, so each other widget
		// lands at its own start plus that offset. Example: start (100,50) and location (130,40)
		// give (30,-10), moving another from (200,80) to (230,70). A dragged widget without a
		// recorded start moves alone.
		int dx = location.x - originalLocation.x;
		int dy = location.y - originalLocation.y;
		for(Map.Entry<Widget, Point> entry : originalLocations.entrySet())
		{
			Widget w = entry.getKey();
			if(w == widget)
			{
				continue;//Skip current widget. Already set by the delegate.
			}

			if(collectOldPositions)
			{
				oldPositions.put(w, w.getPreferredLocation());
			}
			Point l = new Point(entry.getValue());
			l.translate(dx, dy);
			ActionFactory.createDefaultMoveProvider().setNewLocation(w, l);
			if(collectNewPositions)
			{
				newPositions.put(w, w.getPreferredLocation());
			}
		}

	}

	/**
	 * Expands the passed in Rectangle bounds To the union of all selected widgets in the scene
	 * @param scene
	 * @param bounds
	 * @return
	 */
	private Rectangle expandToSelectedWidgets(SceneModel scene, Rectangle bounds)
	{
		Rectangle result = new Rectangle(bounds);
		
		for (Object o : scene.getSelectedObjects())
		{
			Widget widget = scene.findWidget(o);
			Rectangle widgetBounds = widget.getBounds();
			Rectangle sceneBounds = widget.convertLocalToScene(widgetBounds);
			
			result = sceneBounds.union(result);
		}
		
		return result;
	}

	Map<Widget, Point> getOldPositions()
	{
		// The copy is a snapshot, so a later clear in movementFinished leaves it intact.
		return ImmutableMap.copyOf(oldPositions);
	}

	Map<Widget, Point> getNewPositions()
	{
		return ImmutableMap.copyOf(newPositions);
	}

}
