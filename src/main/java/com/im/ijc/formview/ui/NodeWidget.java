/*
 * Wraps a form node's design, query and browse widgets as the cards of one widget, shows the card
 * for the scene's current view mode, and draws a border that depends on both mode and selection.
 * switchToViewMode picks the card and then reruns notifyStateChanged, the Visual Library hook that
 * also fires on selection changes, so the border is recomputed from both inputs. In design mode a
 * selected node shows resize cursors at the resolver's control points. In browse mode F2 or a
 * plain left double click starts editing through the designer handle. The node's lookup merges its
 * own lookup, the handle and the extra lookup given at construction.
 */
package com.im.ijc.formview.ui;

import com.google.common.base.Preconditions;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.scripting.api.Scriptable;
import com.im.ijc.widgets.abstractwidget.AbstractWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.KeyStroke;

import org.netbeans.api.visual.action.ResizeControlPointResolver;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Widget for the nodes. It manages the different components for the different modes. It makes the selection border
 * drawing depending on the giving mode.
 */
public class NodeWidget extends Widget {

    /**
     * Filled for DESIGN, QUERY and BROWSE in the constructor; switchToViewMode and getComponent
     * read it.
     */
    private final Map<ViewMode, Widget> widgetsForModes;
    private final IJCWidget.DesignerHandle designerHandle;
    /**
     * Built by the first getLookup call and reused afterwards.
     */
    private Lookup lookup;
    private final int borderSize;
    /**
     * Set as the widget's minimum size in the constructor.
     */
    private final static Dimension MIN_SIZE = new Dimension(30, 27);
    private final Lookup additionalLookup;
    private final Border designBorder;
    private final Border designResizeBorder;
    private final Border browseBorder;
    private final Border browseSelectBorder;
    /**
     * Used by getCursorAt to map a local point to a resize control point.
     */
    private final ResizeControlPointResolver cpResolver;

    /**
     * The handle, resolver and additional lookup are checked for null, and the handle must supply
     * form data, because the design resize border reads its resize directions from it.
     */
    public NodeWidget(Scene scene, Widget designWidget, Widget queryWidget, Widget browseWidget, int borderSize, final IJCWidget.DesignerHandle handle, ResizeControlPointResolver cpResolver, Lookup additionalLookup) {
        super(scene);
        this.designerHandle = Preconditions.checkNotNull(handle, "handle");
        this.additionalLookup = Preconditions.checkNotNull(additionalLookup, "additionalLookup");

        this.borderSize = borderSize;
        this.cpResolver = Preconditions.checkNotNull(cpResolver, "cpResolver");

        widgetsForModes = new EnumMap<>(ViewMode.class);
        widgetsForModes.put(ViewMode.DESIGN, designWidget);
        widgetsForModes.put(ViewMode.QUERY, queryWidget);
        widgetsForModes.put(ViewMode.BROWSE, browseWidget);

        // The empty borders have the same thickness as the blue line border, so selecting a node
        // in query or browse mode does not shift its content.
        this.designBorder = BorderFactory.createEmptyBorder(borderSize);
        this.browseBorder = BorderFactory.createEmptyBorder(borderSize);
        this.browseSelectBorder = BorderFactory.createLineBorder(borderSize, Color.BLUE);
        this.designResizeBorder = new DynamicResizeBorder(borderSize, Color.BLACK, handle.getFormData().getResizeDirections());

        // One widget may serve several modes; the contains check makes it a child only once.
        for (final Widget w : widgetsForModes.values()) {
            if (!getChildren().contains(w)) {
                addChild(w);
            }
        }

        // The card layout shows only the active card, which switchToViewMode sets.
        setLayout(LayoutFactory.createCardLayout(this));
        setMinimumSize(MIN_SIZE);

        // Returning REJECTED lets other actions on this widget handle the event.
        getActions().addAction(new WidgetAction.Adapter() {

            @Override
            public State keyPressed(Widget widget, WidgetKeyEvent key) {
                // Only the key code is compared below, so F2 pressed with modifiers also starts
                // editing.
                KeyStroke f2key = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
                boolean val = f2key.getKeyCode() == key.getKeyCode()
                        && ((SceneModel) getScene()).getViewMode() == ViewMode.BROWSE;
                return startEdit(val);
            }

            @Override
            public State mouseClicked(Widget widget, WidgetMouseEvent event) {
                // Clicks with Ctrl or Shift held, and any click outside browse mode, are rejected
                // here.
                if (!event.isControlDown() && !event.isShiftDown() && ((SceneModel) getScene()).getViewMode() == ViewMode.BROWSE) {
                    if (event.getClickCount() > 1 && event.getButton() == MouseEvent.BUTTON1) {
                        // handleOnDoubleClick is asked only when the handle's lookup holds a
                        // Scriptable and the handle is an AbstractWidget; if it reports the click
                        // as handled, editing is not started.
                        Scriptable scriptable = designerHandle.getLookup().lookup(Scriptable.class);
                        if (scriptable != null && designerHandle instanceof AbstractWidget && ((AbstractWidget) designerHandle).handleOnDoubleClick()) {
                            return State.CONSUMED;
                        }
                        return startEdit(true);
                    } else {
                        return State.REJECTED;
                    }
                } else {
                    return State.REJECTED;
                }
            }

            // Returns CONSUMED whenever start is true and the handle is Editable, even if the
            // selection is not editable and startEdit is skipped, so the event stops here.
            private State startEdit(boolean start) {
                if (start && designerHandle instanceof IJCWidget.Editable) {
                    IJCWidget.Editable editable = (IJCWidget.Editable) designerHandle;
                    if (editable.isSelectionEditable()) {
                        editable.startEdit();
                    }
                    return State.CONSUMED;
                }
                return State.REJECTED;
            }
        });

    }

    /**
     * The state passed in is unchanged; rerunning notifyStateChanged only picks the border for the
     * new mode.
     */
    public void switchToViewMode(ViewMode mode) {
        LayoutFactory.setActiveCard(this, widgetsForModes.get(mode));
        notifyStateChanged(getState(), getState());
    }

    /**
     * Example: design mode and selected gives designResizeBorder; browse mode, selected and
     * focusable, but while printing gives browseBorder. In CODE mode the current border is left as
     * it is.
     */
    protected void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        boolean selected = newState.isSelected();
        SceneModel sceneModel = (SceneModel) getScene();
        ViewMode viewMode = sceneModel.getViewMode();
        final Border border;

        switch (viewMode) {
            case CODE:
                return;
            case DESIGN:
                border = selected ? designResizeBorder : designBorder;
                break;
            case QUERY:
            case BROWSE:
                border = selected && getDesignerHandle().isFocusable() && !sceneModel.isPrinting() ? browseSelectBorder : browseBorder;
                break;
            default:
                throw new IllegalArgumentException("Unknown mode: " + viewMode);
        }
        setBorder(border);
    }

    @Override
    protected void paintChildren() {
        // Painting the border after the children draws it on top of them.
        super.paintChildren();
        paintBorder();
    }

    @Override
    protected Cursor getCursorAt(Point localLocation) {
        final SceneModel scene = (SceneModel) getScene();
        // Resize cursors apply only to a selected node in design mode; other points and states
        // fall back to the default cursor.
        if (scene.getViewMode() == ViewMode.DESIGN && getState().isSelected()) {
            final ResizeProvider.ControlPoint ctrlPoint = cpResolver.resolveControlPoint(this, localLocation);
            if (ctrlPoint != null) {
                switch (ctrlPoint) {
                    case BOTTOM_CENTER:
                        return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                    case BOTTOM_LEFT:
                        return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                    case BOTTOM_RIGHT:
                        return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                    case CENTER_LEFT:
                        return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                    case CENTER_RIGHT:
                        return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                    case TOP_CENTER:
                        return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                    case TOP_LEFT:
                        return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                    case TOP_RIGHT:
                        return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                }
            }
        }

        return super.getCursorAt(localLocation);
    }

    public IJCWidget.DesignerHandle getDesignerHandle() {
        return designerHandle;
    }

    public int getBorderSize() {
        return borderSize;
    }

    @Override
    public Lookup getLookup() {
        if (lookup == null) {
            // ProxyLookup searches its delegates in this order, so for a single lookup the
            // widget's own entries come before the handle and the additional lookup.
            lookup = new ProxyLookup(super.getLookup(), Lookups.fixed(this.designerHandle), this.additionalLookup);
        }
        return lookup;
    }

    /**
     * Only query and browse mode have a Swing component; other modes give null. In query mode it is
     * the field the query is typed in (null when the widget has none), not the card's wrapper panel.
     * The cast requires the browse mode widget to be a ComponentWidget.
     */
    Component getComponent() {
        SceneModel model = (SceneModel) getScene();
        switch (model.getViewMode()) {
            case QUERY:
                IJCWidget.Queryable queryable = designerHandle.getLookup().lookup(IJCWidget.Queryable.class);
                return queryable != null ? queryable.getEditQueryComponent() : null;
            case BROWSE:
                return ((ComponentWidget) widgetsForModes.get(ViewMode.BROWSE)).getComponent();
        }
        return null;
    }


}
