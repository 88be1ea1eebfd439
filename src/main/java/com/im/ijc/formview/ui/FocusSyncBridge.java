/*
 * Keeps the designer's focused handle in step with Swing keyboard focus. Each component passed to
 * attachFocusSynchingListener is made focusable, mapped to its designer handle and given a
 * FocusTracker. On focus gain the tracker reports its own handle to the scene container's
 * interface. When focus moves to an unmapped component, it reports the handle of that component's
 * nearest mapped ancestor instead.
 */
package com.im.ijc.formview.ui;

import com.google.common.collect.Maps;
import com.im.ijc.core.api.views.IJCWidget;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.visual.widget.ComponentWidget;

/**
 * This is responsible for making sure Visual Library widgets and Swing
 * components get their focus in sync
 */
class FocusSyncBridge
{

	private final static Logger LOGGER = Logger.getLogger(FocusSyncBridge.class.getName());
	private final SceneContainer sceneContainer;
	private final Map<Component, IJCWidget.DesignerHandle> widgetMapping;

	public FocusSyncBridge(SceneContainer sceneContainer)
	{
		this.sceneContainer = sceneContainer;
		this.widgetMapping = Maps.newHashMap();
	}

	void attachFocusSynchingListener(ComponentWidget w, IJCWidget.DesignerHandle ijcw)
	{
		Component browseComp = w.getComponent();
		browseComp.setFocusable(true);
		FocusTracker focusTracker = new FocusTracker(ijcw);
		browseComp.addFocusListener(focusTracker);
		this.widgetMapping.put(browseComp, ijcw);
	}

	class FocusTracker implements FocusListener
	{
		private final IJCWidget.DesignerHandle ijcw;

		public FocusTracker(IJCWidget.DesignerHandle ijcw)
		{			
			this.ijcw = ijcw;
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			LOGGER.log(Level.FINE, "Syncing Visual Library selection/focus with AWT/Swing: {0}", this.ijcw);
			sceneContainer.getInterface().setFocusedDesignerHandle(ijcw);
		}

		@Override
		public void focusLost(FocusEvent e)
		{	
			// A mapped opposite component is left alone here because its own tracker reports it in
			// focusGained; a null opposite ends the loop at once and changes nothing.
			if(!widgetMapping.containsKey(e.getOppositeComponent()))
			{
				Component newFocusHolder = e.getOppositeComponent();
				while(newFocusHolder != null)
				{
					if(widgetMapping.containsKey(newFocusHolder))
					{
						sceneContainer.getInterface().setFocusedDesignerHandle(widgetMapping.get(newFocusHolder));
						break;
					}

					newFocusHolder = newFocusHolder.getParent();
				}

			}						
		}
	}
}
