/*
 * Shows a Swing component inside a Visual Library scene by painting it through a CellRendererPane
 * sized to the component's preferred size. A scene listener, registered by attach, revalidates the
 * widget when the scene zoom changes. After each scene validation, it puts the renderer pane into
 * the scene view while the widget is added and visible. Otherwise it takes the pane out and
 * unregisters itself until attach runs again.
 */
package com.im.ijc.formview.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class DesignComponentWidget extends Widget
{

	private Component component;
	private boolean componentAdded;
	private boolean widgetAdded;
	/**
	 * Starts at Double.MIN_VALUE so the first sceneValidating sees a change from any ordinary zoom
	 * such as 1.0 and revalidates once; afterwards it holds the zoom last acted on.
	 */
	private double zoomFactor = Double.MIN_VALUE;
	private ComponentSceneListener validateListener;
	/**
	 * Starts false so the constructor's setComponentVisible(true) gets past the no-change guard
	 * and registers the listener.
	 */
	private boolean componentVisible = false;
	private CellRendererPane pane;

	public DesignComponentWidget(Scene scene, JComponent component)
	{
		super(scene);
		this.component = component;
		this.pane = new CellRendererPane();
		this.validateListener = null;
		setComponentVisible(true);				
	}

	/**
	 * The client area is the component's preferred size at the widget's local origin, so the
	 * widget follows the component's size.
	 */
	protected final Rectangle calculateClientArea()
	{
		Dimension preferredSize = component.getPreferredSize();
		return new Rectangle(preferredSize);
	}

	public final Component getComponent()
	{
		return this.component;
	}

	public final boolean isComponentVisible()
	{
		return this.componentVisible;
	}

	public final void setComponentVisible(boolean componentVisible)
	{
		if(this.componentVisible == componentVisible)
		{
			return;
		}

		this.componentVisible = componentVisible;
		attach();
		revalidate();
	}

	protected final void notifyAdded()
	{
		this.widgetAdded = true;
		attach();
	}

	protected final void notifyRemoved()
	{
		this.widgetAdded = false;
	}

	/**
	 * Keeps at most one listener registered, so repeated calls from notifyAdded and
	 * setComponentVisible do nothing while one exists.
	 */
	private void attach()
	{		
		if(this.validateListener != null)
		{
			return;
		}

		this.validateListener = new ComponentSceneListener();
		getScene().addSceneListener(this.validateListener);
	}

	private void detach()
	{
		if(this.validateListener == null)
		{
			return;
		}

		getScene().removeSceneListener(this.validateListener);
		this.validateListener = null;
	}

	/**
	 * componentAdded stops the renderer pane from being added to or removed from the scene view
	 * twice.
	 */
	private void addComponent()
	{
		Scene scene = getScene();
		if(!this.componentAdded)
		{
			scene.getView().add(pane);
			this.componentAdded = true;
		}
	}

	private void removeComponent()
	{
		Scene scene = getScene();
		if(this.componentAdded)
		{
			scene.getView().remove(pane);
			this.componentAdded = false;
		}
	}

	protected void paintWidget()
	{
		Graphics2D graphics = getGraphics();
		Rectangle bounds = getBounds();

		// Stamps the component into the widget bounds with the scene view as parent; the final
		// true asks the pane to validate it first.
		this.pane.paintComponent(graphics, this.component, getScene().getView(), bounds.x, bounds.y, bounds.width, bounds.height, true);

	}

	private final class ComponentSceneListener implements Scene.SceneListener
	{

		public void sceneRepaint()
		{
			// Does nothing
		}

		public void sceneValidating()
		{
			double newZoomFactor = getScene().getZoomFactor();			
			if(Math.abs(newZoomFactor - DesignComponentWidget.this.zoomFactor) != 0.0)
			{
				revalidate();
				DesignComponentWidget.this.zoomFactor = newZoomFactor;
			}
		}

		public void sceneValidated()
		{
			if(widgetAdded && componentVisible)
			{						
				addComponent();
			}
			else
			{
				removeComponent();
				detach();
			}
		}
	}

}
