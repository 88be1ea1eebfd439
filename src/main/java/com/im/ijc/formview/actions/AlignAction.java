package com.im.ijc.formview.actions;

import com.im.commons.Triplet;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.visual.widget.Widget;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

/**
 * Common part of the four align actions: lines up the selected widgets of the active form on one
 * edge. Widgets are aligned only with widgets of the same scene (a panel has its own scene and its
 * own coordinates), and each scene's move is reported to the form like a drag, so it can be
 * undone in one step.
 */
abstract class AlignAction extends CallableSystemAction {

    /**
     * @param bounds the widget's bounds in its scene
     * @return the coordinate of the edge that this action lines up
     */
    abstract int edge(Rectangle bounds);

    /**
     * @return the edge all widgets move to, chosen from two edges (e.g. the smaller of two left
     * edges)
     */
    abstract int outermost(int edge1, int edge2);

    /**
     * @return true if the action moves widgets horizontally, false if vertically
     */
    abstract boolean isHorizontal();

    /**
     * Bundle key prefix of the action's name and tooltip, e.g. "AlignLeftAction". A method rather
     * than a field: a system action is a shared singleton that keeps its state in its properties.
     */
    private String bundlePrefix() {
        return getClass().getSimpleName();
    }

    @Override
    protected void initialize() {
        super.initialize();
        putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(AlignAction.class, bundlePrefix() + ".tooltip"));
        // The action is a singleton for all forms, so it follows the window system: whichever
        // form is active and whatever is selected in it.
        TopComponent.getRegistry().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (TopComponent.Registry.PROP_ACTIVATED.equals(evt.getPropertyName())
                        || TopComponent.Registry.PROP_ACTIVATED_NODES.equals(evt.getPropertyName())) {
                    updateEnabled();
                }
            }
        });
        updateEnabled();
    }

    private void updateEnabled() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::updateEnabled);
            return;
        }
        setEnabled(!groupByScene(getActiveForm()).isEmpty());
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(AlignAction.class, bundlePrefix() + ".name");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Widgets are moved on the EDT.
        return false;
    }

    @Override
    public void performAction() {
        FormViewTopComponent form = getActiveForm();
        // The state is checked again here, because enablement follows the selection only through
        // the window system's events.
        for (Map.Entry<SceneContainer, List<IJCWidget.DesignerHandle>> group : groupByScene(form).entrySet()) {
            align(form, group.getKey().getSceneModel(), group.getValue());
        }
    }

    private void align(FormViewTopComponent form, SceneModel scene, List<IJCWidget.DesignerHandle> handles) {
        Map<IJCWidget.DesignerHandle, Widget> widgets = new LinkedHashMap<>();
        Integer target = null;
        for (IJCWidget.DesignerHandle handle : handles) {
            Widget widget = scene.findNodeWidget(handle);
            if (widget == null || widget.getBounds() == null) {
                continue;
            }
            widgets.put(handle, widget);
            int edge = edge(widget.convertLocalToScene(widget.getBounds()));
            target = target == null ? edge : outermost(target, edge);
        }
        if (widgets.size() < 2) {
            return;
        }
        Map<Widget, Point> newPositions = new HashMap<>();
        Map<String, Triplet<Widget, Point, Point>> moved = new HashMap<>();
        for (Map.Entry<IJCWidget.DesignerHandle, Widget> entry : widgets.entrySet()) {
            Widget widget = entry.getValue();
            int delta = target - edge(widget.convertLocalToScene(widget.getBounds()));
            if (delta == 0) {
                continue;
            }
            Point oldPosition = widget.getPreferredLocation() != null ? widget.getPreferredLocation() : widget.getLocation();
            Point newPosition = new Point(oldPosition);
            newPosition.translate(isHorizontal() ? delta : 0, isHorizontal() ? 0 : delta);
            newPositions.put(widget, newPosition);
            moved.put(entry.getKey().getID(), new Triplet<>(widget, new Point(oldPosition), newPosition));
        }
        if (!moved.isEmpty()) {
            scene.moveWidgets(newPositions);
            form.designerHandlesMoved(moved);
        }
    }

    /**
     * @return the active form when it is in design mode, otherwise null
     */
    private static FormViewTopComponent getActiveForm() {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        if (tc instanceof FormViewTopComponent && ((FormViewTopComponent) tc).getMode() == ViewMode.DESIGN) {
            return (FormViewTopComponent) tc;
        }
        return null;
    }

    /**
     * @return the selected widgets of the form by their scene, only scenes with at least two of them
     */
    private static Map<SceneContainer, List<IJCWidget.DesignerHandle>> groupByScene(FormViewTopComponent form) {
        Map<SceneContainer, List<IJCWidget.DesignerHandle>> groups = new LinkedHashMap<>();
        if (form == null) {
            return groups;
        }
        for (IJCWidget.DesignerHandle handle : form.getSelectedDesignerHandles()) {
            SceneContainer sc = form.findDesignerHandleSceneContainer(handle);
            if (sc != null) {
                groups.computeIfAbsent(sc, k -> new ArrayList<>()).add(handle);
            }
        }
        groups.values().removeIf(handles -> handles.size() < 2);
        return groups;
    }
}
