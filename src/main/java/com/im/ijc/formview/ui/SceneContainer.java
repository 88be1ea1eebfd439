/*
 * Builds the Swing component for one form canvas and keeps its widgets as nodes of a SceneModel.
 * The scene view sits in a BoxLayout panel that carries the background colour. That panel is
 * wrapped in a JScrollPane when the container is the form's root (no
 * backgroundWidgetRepresentation) and used directly when it is nested inside a container widget.
 * Most lookup, focus, selection and deletion methods handle this scene's own nodes and then
 * recurse through each DesignerContainerHandle into nested containers. The host is reached only
 * through SceneContainerInterface. Edits from the customize-scene property sheet come back through
 * SceneContainerSettingsPCL.
 */
package com.im.ijc.formview.ui;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.chemaxon.ijc.form.api.Form;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.im.commons.Triplet;
import com.im.commons.ui.Colors;
import com.im.commons.ui.beans.BeanUtils;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.data.ViewDataProvider;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.actions.GotoFirstRowAction;
import com.im.ijc.core.api.actions.GotoLastRowAction;
import com.im.ijc.core.api.actions.GotoNextRowAction;
import com.im.ijc.core.api.actions.GotoPrevRowAction;
import com.im.ijc.core.api.actions.NewDFFieldCalculatedAction;
import com.im.ijc.core.api.actions.NewDFFieldChemTermsAction;
import com.im.ijc.core.api.actions.NewDFFieldStdAction;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.FormViewSingleWidgetPrintLayout;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider;
import com.im.ijc.core.api.views.IJCWidgetFactory;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.formview.DesignerContainerHandle;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.FormViewWidgetsFactorySupport;
import com.im.ijc.formview.FormWidgetContainer;
import com.im.ijc.formview.ui.settings.SceneContainerSettings;
import com.im.ijc.formview.ui.settings.VisualWidgetHandleImpl;
import com.im.ijc.formview.widgets.WidgetSettingsFactory;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;
import com.im.ijc.widgets.common.CommonWidgetsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;
import org.openide.actions.PasteAction;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Whether backgroundWidgetRepresentation is null decides the container's role: null makes it a
 * scrollable root and a focus cycle root with unbounded size. Non-null makes it a nested panel
 * capped at its own size that reports a widget container for each handle.
 */
public class SceneContainer {

    private static final Logger LOG = Logger.getLogger(SceneContainer.class.getName());
    /**
     * Client-property key under which each design-popup menu item stores the click point in scene
     * coordinates; FACTORY is the key the same item's listener reads to get the widget factory
     * passed to insertNewWidget.
     */
    private static final String POINT = "point";
    public static final String FACTORY = "factory";
    /**
     * Null for the form's root container and non-null for a container nested in a container
     * widget; the constructor, SizeChecker, toVisualWidgetHandle and the customize action all
     * branch on this.
     */
    private final DesignerContainerHandle backgroundWidgetRepresentation;
    private final SceneContainerInterface iface;
    private final JComponent rootComponent;
    private final JPanel sceneBackgroundPanel;
    private final SceneModel scene;
    /**
     * Copied into the settings of each widget restored later and pushed to existing widgets by
     * setInternalBorderSpacingOn.
     */
    private boolean internalBorderSpacingOn = true; //On = default
    /**
     * Bean edited by the customize-scene property sheet; it is filled from the current scene state
     * just before the sheet opens.
     */
    private final SceneContainerSettings settings = new SceneContainerSettings();
    private FormViewSingleWidgetPrintLayout singleWidgetPrintLayout;

    public SceneContainer(DesignerContainerHandle backgroundWidgetRepresentation, SceneContainerInterface iface) {
        this.backgroundWidgetRepresentation = backgroundWidgetRepresentation;
        this.iface = iface;
        // The scene gets a browse-mode popup, a design-mode popup and a size constraint.
        // SizeChecker is built before rootComponent is assigned, which is why it tests
        // rootComponent for null.
        scene = new SceneModel(this, new BrowseCanvasPopupProvider(), new DesignCanvasPopupProvider(), new SizeChecker());
        // The scene paints no background, so the colour set on sceneBackgroundPanel by
        // setSceneBackground shows through it.
        scene.setOpaque(false);
        // Any persisted change in the scene, such as moving or resizing a node, is reported to the
        // host, which marks the form modified.
        scene.addPersistenceChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                SceneContainer.this.iface.markFormAsModified();
            }
        });

        JComponent sceneComponent = scene.createView();
        sceneComponent.setFocusTraversalKeysEnabled(true);
        // Only the root container becomes a focus cycle root. A nested container's view stays part
        // of the enclosing form's traversal cycle.
        sceneComponent.setFocusCycleRoot(backgroundWidgetRepresentation == null);

        //providing custom focus traversal policy to control widget focus order after getting focus in right way
        FocusTraversalPolicy focusTraversalPolicy = new FormFocusTraversalPolicy(scene);

        //set focus traversal policy directly on component which component changes embedded widget focus on it
        sceneComponent.setFocusTraversalPolicy(focusTraversalPolicy);
        //enables focus traversal policy provider
        sceneComponent.setFocusTraversalPolicyProvider(true);

        // This panel holds the background colour and is the rootComponent of a nested container.
        sceneBackgroundPanel = new JPanel();
        sceneBackgroundPanel.setLayout(new BoxLayout(sceneBackgroundPanel, BoxLayout.LINE_AXIS));
        sceneBackgroundPanel.add(sceneComponent);

        // Only a root container scrolls. A nested one is sized by the widget that hosts it, as
        // SizeChecker.getMaximumSize assumes.
        rootComponent = backgroundWidgetRepresentation == null ? new JScrollPane(sceneBackgroundPanel) : sceneBackgroundPanel;

        scene.getView().addMouseWheelListener(new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                // In design mode the wheel does nothing here. In browse mode each wheel notch
                // moves the row selection, and the signed rotation count is passed as the offset.
                if (SceneContainer.this.scene.getViewMode() == ViewMode.BROWSE) {
                    //moves the row selection according to the wheel rotation
                    DFResultSet.VertexState vs = SceneContainer.this.iface.getCurrentVertexState();
                    // Without a current vertex state there is no row selection to move, so the
                    // event is dropped.
                    if (vs != null) {
                        IJCCoreUtils.setNewSelection(vs, event.getWheelRotation());
                    }
                }
            }
        });
        //init by scene background
        Color background = scene.getBackground() instanceof Color ? (Color) scene.getBackground() : Colors.toAwtColor(Form.getDefaultBackgroundColor());
        setSceneBackground(background);
    }

    /**
     * Returns an immutable copy, so callers can iterate it while nodes are added or removed.
     */
    public Collection<IJCWidget.DesignerHandle> getDesignerHandles() {
        return ImmutableList.copyOf(getWidgets());
    }

    /**
     * The scene's nodes are the designer handles placed directly on this canvas. Handles inside
     * nested containers are not included; the hierarchy methods reach those by recursion.
     */
    private Collection<IJCWidget.DesignerHandle> getWidgets() {
        return scene.getNodes();
    }

    public void addSettingsPCL(PropertyChangeListener listener) {
        settings.addPropertyChangeListener(listener);
    }

    public void removeSettingsPCL(PropertyChangeListener listener) {
        settings.removePropertyChangeListener(listener);
    }

    public void setSingleWidgetPrintLayout(FormViewSingleWidgetPrintLayout layout) {
        this.singleWidgetPrintLayout = layout;
    }

    public FormViewSingleWidgetPrintLayout getSingleWidgetPrintLayout() {
        return singleWidgetPrintLayout;
    }

    /**
     * True only when the canvas holds exactly one widget and a print layout has been set;
     * getMinimumSizeForWidgets then takes its height from that layout.
     */
    public boolean isSingleWidgetPrintForm() {
        return getWidgets().size() == 1 && getSingleWidgetPrintLayout() != null;
    }

    /**
     * Computes the bounding box of all widgets in scene coordinates, borders included. minX and
     * minY start at 0, so they drop below zero only for widgets placed left of or above the
     * origin. Example: one widget at x=-10, width 50, border 2 gives minX=-12 and maxWidth=42, so
     * the width is 54.
     */
    public Dimension getMinimumSizeForWidgets() {
        int minX = 0;
        int minY = 0;
        int maxWidth = 0;
        int maxHeight = 0;

        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            NodeWidget gw = scene.findNodeWidget(handle);
            // A handle without a node widget adds nothing to the size.
            if (gw == null) {
                continue;
            }
            Rectangle widgetBounds = gw.getBounds(); //getBounds() => Rectangle - the shape / local coordinates
            Rectangle bounds = gw.convertLocalToScene(widgetBounds); //convertLocalToScene(..) => converts a shape local to scene coordinates
            minX = Math.min(minX, bounds.x - gw.getBorderSize());
            minY = Math.min(minY, bounds.y - gw.getBorderSize());
            maxWidth = Math.max(maxWidth, bounds.x + bounds.width + gw.getBorderSize());
            maxHeight = Math.max(maxHeight, bounds.y + bounds.height + gw.getBorderSize());
        }
        maxWidth = maxWidth - minX; //maxWidth &maxHeight = maximum dimension if there was no dragging on left/up side
        maxHeight = maxHeight - minY; //  if there was dragging on left/up side the widgets has moved ==> maxWidth &maxHeight have to be reduced
        // For a single-widget print form the height is the print layout's detail band height
        // rather than the widgets' extent; the width still comes from the widgets.
        if (isSingleWidgetPrintForm()) {
            return new Dimension(maxWidth, getSingleWidgetPrintLayout().getDetailBandHeight());
        } else {
            return new Dimension(maxWidth, maxHeight);
        }
    }

    /**
     * Adds the gap between the parent (viewport) and rootComponent to the widget extent. Example:
     * widgets need 300x200, root is 500x400 and parent is 520x410, giving 320x210. rootComponent
     * must already have a parent, because getParent() is used without a check.
     */
    public Dimension getMinimumSize() {
        Dimension widgetsDimension = getMinimumSizeForWidgets();

        Dimension mySize = rootComponent.getSize(); //current Scene Size
        Dimension parentSize = rootComponent.getParent().getSize(); //current ViewPort  Size

        return new Dimension(widgetsDimension.width + parentSize.width - mySize.width, widgetsDimension.height + parentSize.height - mySize.height);
    }

    /**
     * Size constraint for the scene. There is no lower bound. The upper bound is unlimited for a
     * root container; a nested one is capped at its rootComponent's current size, so the scene
     * cannot outgrow the widget that hosts it.
     */
    private class SizeChecker implements SceneSizeConstraint {

        @Override
        public Dimension getMinimumSize() {
            return new Dimension();
        }

        @Override
        public Dimension getMaximumSize() {
            // rootComponent is still null while the constructor creates the SceneModel, so the
            // unbounded size is returned then as well.
            if (backgroundWidgetRepresentation == null || rootComponent == null) {
                return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
            return rootComponent.getSize();
        }
    }

    public void setViewMode(ViewMode viewMode) {
        scene.switchToViewMode(viewMode);
    }

    /**
     * Only logs the call. Widgets are released separately through releaseWidgets.
     */
    public void dispose() {
        LOG.log(Level.FINE, "disposing widget in scene container {0}", this);
    }

    /**
     * Hands the same data provider to each direct widget; releaseWidgets undoes this for the same
     * widgets.
     */
    public void activateWidgets(ViewDataProvider viewDataProvider) {
        for (IJCWidget.DesignerHandle iw : getWidgets()) {
            iw.activate(viewDataProvider);
        }
    }

    public void releaseWidgets() {
        for (IJCWidget.DesignerHandle iw : getWidgets()) {
            iw.release();
        }
    }

    /**
     * One flag selects resume or suspend for each direct widget; nested widgets are left to their
     * container handles.
     */
    public void resumeOrSuspendWidgets(boolean resume) {
        for (IJCWidget.DesignerHandle iw : getWidgets()) {
            if (resume) {
                iw.resume();
            } else {
                iw.suspend();
            }
        }
    }

    public DesignerContainerHandle getBackgroundWidgetRepresentation() {
        return backgroundWidgetRepresentation;
    }

    public SceneContainerInterface getInterface() {
        return iface;
    }

    public JComponent getRootComponent() {
        return rootComponent;
    }

    /**
     * Returns the widget's own popup only when exactly one object is selected and it is a
     * Popupable designer handle. Otherwise it returns null, and createBrowseCanvasPopupMenu then
     * builds the default menu.
     */
    private JPopupMenu createPopupForSelectedWidget() {
        Set<?> selectedObjects = scene.getSelectedObjects();
        if (selectedObjects.size() == 1) {
            Object obj = selectedObjects.iterator().next();
            if (obj instanceof IJCWidget.DesignerHandle) {
                IJCWidget.DesignerHandle iW = (IJCWidget.DesignerHandle) obj;
                if (iW instanceof IJCWidget.Popupable) {
                    return ((IJCWidget.Popupable) iW).getPopup();
                }
            }
        }
        // Popup vyjma popupu widgetu iW neexistuje
        return null;
    }

    public void requestFocus() {
        scene.getView().requestFocus();
    }

    public boolean requestFocusInWindow() {
        return scene.getView().requestFocusInWindow();
    }

    /**
     * Widens and heightens the widget's preferred bounds by delta and keeps its origin. Example:
     * 100x50 with delta (10,-5) becomes 110x45. A handle without a scene widget is ignored.
     */
    void recomputeBounds(IJCWidget.DesignerHandle dhw, Dimension delta) {
        Widget w = scene.findWidget(dhw);
        if (w == null) {
            return;
        }
        Rectangle orig = w.getPreferredBounds();
        Rectangle newR = new Rectangle(orig.x, orig.y, orig.width + delta.width, orig.height + delta.height);
        w.setPreferredBounds(newR);
    }

    /**
     * The conversion is lazy and runs again on every iteration. A handle with no node widget
     * yields a null element.
     */
    public Iterable<VisualWidgetHandle> getWidgetPersistentData() {
        return Iterables.transform(getWidgets(), new Function<IJCWidget.DesignerHandle, VisualWidgetHandle>() {
            @Override
            public VisualWidgetHandle apply(IJCWidget.DesignerHandle ijcw) {
                return toVisualWidgetHandle(ijcw);
            }
        });
    }

    /**
     * Keeps only the direct handles that are containers and wraps each one in a
     * FormWidgetContainer. That wrapper carries the form name, the result set, the container's
     * nested SceneContainer and its visual handle.
     */
    public Iterable<? extends WidgetContainer> getWidgetContainers() {
        return Iterables.transform(Iterables.filter(getWidgets(), DesignerContainerHandle.class), new Function<DesignerContainerHandle, WidgetContainer>() {
            @Override
            public WidgetContainer apply(DesignerContainerHandle containerHandle) {
                return new FormWidgetContainer(iface.getName(), iface.getResultSet(), containerHandle.getSceneContainer(), toVisualWidgetHandle(containerHandle));
            }
        });
    }

    /**
     * Converts given dhw to VisualWidgetHandle.
     * Locations and bounds are converted to scenes coordinates.
     * @param dhw
     * @return
     */
    public VisualWidgetHandle toVisualWidgetHandle(IJCWidget.DesignerHandle dhw) {
        // Returns null when the handle has no node widget in this scene.
        NodeWidget w = scene.findNodeWidget(dhw);
        if (w == null) {
            return null;
        }
        Rectangle wBounds = w.getBounds();
        // Null bounds are logged and replaced by an empty rectangle, so the handle is still
        // produced at the widget's scene origin.
        if (wBounds == null) {
            wBounds = new Rectangle();
            LOG.log(Level.SEVERE, "bound cannot be null. dhw: {0} , w: {1}", new Object[]{dhw, w});
        }
        Rectangle bounds = w.convertLocalToScene(wBounds);
        // Only a nested container can supply a widget container for the handle; a root container
        // always passes null.
        WidgetContainer container = backgroundWidgetRepresentation == null ? null
                : backgroundWidgetRepresentation.getWidgetContainer(dhw);

        return new VisualWidgetHandleImpl(dhw, bounds, container, w.getBorderSize());
    }

    /**
     * Applies the scene-wide border size, background and spacing flag before any widget is
     * restored. restoreWidget reads the spacing flag and the border size, so this order matters.
     * The flag is set without firing events because the loaded state is not a user edit. The scene
     * is validated once, after all widgets are in place.
     */
    public void restore(DFView view, List<? extends AbstractWidget> widgets, CFClassifier classifier, int sceneBorderSize, String sceneBackgroundStr, boolean internalBorderSpacingOn) {
        setBorderSize(sceneBorderSize);
        setSceneBackground(Colors.toAwtColor(sceneBackgroundStr));
        setInternalBorderSpacingOn(internalBorderSpacingOn, false);
        for (AbstractWidget widget : widgets) {
            restoreWidget(widget, view, classifier);
        }
        scene.validate();
    }

    /**
     * Restore one AbstractWidget on canvas.
     *
     * @param widget
     * @param view
     * @param classifier
     * @return
     */
    public IJCWidget.DesignerHandle restoreWidget(AbstractWidget widget, DFView view, CFClassifier classifier) {
        // The settings are built from the saved widget, the view's schema and the classifier, then
        // take this container's current spacing flag.
        CommonWidgetSettings<?> widgetSettings = WidgetSettingsFactory.getWidgetSettings(widget,
                view.getDataTree().getSchema(), classifier);
        widgetSettings.setInternalBorderSpacingOn(internalBorderSpacingOn);
        DesignerHandleDescriptor desc = DesignerHandleDescriptor.of(widget, widgetSettings, view);
        // The factory is chosen by the saved widget's type id and creates the designer handle from
        // the descriptor.
        IJCWidgetFactory factory = IJCWidgetFactoriesProvider.getDefault().findFactoryById(widget.getTypeId());
        IJCWidget.DesignerHandle ijcWidget = factory.restoreWidget(desc);

        // A container widget also restores its own container settings, which can include its
        // nested scene's state.
        if (ijcWidget instanceof DesignerContainerHandle ijcContainerWidget) {
            ijcContainerWidget.setContainerSettings(widget, classifier);
        }
        // The node is built with the border the widget was saved with. The scene's border size
        // is only the one for widgets added from now on.
        int sceneBorderSize = getBorderSize();
        setBorderSize(widget.getBorderSize());
        Widget w = scene.addNode(ijcWidget);
        setBorderSize(sceneBorderSize);
        // The saved position is converted to scene coordinates and then moved by the widget's
        // border on both axes. Example: a saved position of (10,20) with border 3 ends up 3 px
        // right of and 3 px below the converted point.
        Point p = w.convertLocalToScene(new Point(widget.getX(), widget.getY()));
        p.translate(widget.getBorderSize(), widget.getBorderSize());
        w.setPreferredLocation(p);
        // The preferred size is the saved width and height, so the border is not part of it.
        w.setPreferredSize(new Dimension(widget.getWidth(), widget.getHeight()));
        return ijcWidget;
    }

    public SceneModel getSceneModel() {
        return scene;
    }

    public final int getBorderSize() {
        return scene.getBorderSize();
    }

    public final void setBorderSize(int borderSize) {
        scene.setBorderSize(borderSize);
    }

    /**
     * Stores the flag and pushes it into the form data of each direct widget. The fire argument
     * decides whether those widgets emit change events: restore passes false and the settings
     * listener passes true.
     */
    public final void setInternalBorderSpacingOn(boolean internalBorderSpacingOn, boolean fire) {
        this.internalBorderSpacingOn = internalBorderSpacingOn;
        for (IJCWidget.DesignerHandle ijcw : getWidgets()) {
            ijcw.getFormData().setInternalBorderSpacingOn(internalBorderSpacingOn, fire);
        }
    }

    public final boolean isInternalBorderSpacingOn() {
        return internalBorderSpacingOn;
    }

    public boolean hasWidgets() {
        return !getWidgets().isEmpty();
    }

    /**
     * Sets this scene's focused object to the handle only when it is a direct node, and clears it
     * otherwise. The loop does not stop early, so every nested container can also update or clear
     * its focus. The result is true only when a nested container reports the handle; a direct
     * match does not affect it.
     */
    public boolean updateFocusedDesignerHandleInHierarchy(IJCWidget.DesignerHandle focusedDesignerHandle) {
        boolean foundInHierarchy = false, foundHere = false;
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle == focusedDesignerHandle) {
                foundHere = true;
            }
            if (handle instanceof DesignerContainerHandle container && container.updateFocusedDesignerHandle(focusedDesignerHandle)) {
                foundInHierarchy = true;
            }
        }
        scene.setFocusedObject(foundHere ? focusedDesignerHandle : null);
        scene.validate();
        return foundInHierarchy;
    }

    /**
     * Each scene selects only the handles from the set that are its own direct nodes. Every
     * container is recursed into, so every selection in the hierarchy is replaced, including with
     * an empty set.
     */
    public void updateSelectedDesignerHandleInHierarchy(Set<IJCWidget.DesignerHandle> selectedDesignerHandles) {
        Set<IJCWidget.DesignerHandle> toSelectHere = new HashSet<>();
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (selectedDesignerHandles.contains(handle)) {
                toSelectHere.add(handle);
            }
            if (handle instanceof DesignerContainerHandle) {
                ((DesignerContainerHandle) handle).updateSelectedDesignerHandleInHierarchy(selectedDesignerHandles);
            }
        }
        scene.setSelectedObjects(toSelectHere);
        scene.validate();
    }

    /**
     * Adds this scene's direct handles first, then each container's handles depth-first. The
     * target collection decides what happens with duplicates.
     */
    public void collectAllDesignerHandlesInHierarchy(Collection<? super IJCWidget.DesignerHandle> allHandles) {
        allHandles.addAll(getWidgets());
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle instanceof DesignerContainerHandle) {
                ((DesignerContainerHandle) handle).collectAllDesignerHandlesInHierarchy(allHandles);
            }
        }
    }

    /**
     * Only nested containers are asked, and the first one that says to ignore the event ends the
     * search; this scene adds no rule of its own.
     */
    public boolean ignoreEventAtPoint(Component source) {
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle instanceof DesignerContainerHandle) {
                boolean ignore = ((DesignerContainerHandle) handle).ignoreEventAtPoint(source);
                if (ignore) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recursively locate innermost SceneContainer which contains specified component on some view.
     *
     * @param source component for which container is searched
     * @return innermost SceneContainer, which contains specified <code>source</code>, or {@literal null} if this container is not parent of source (transitively)
     */
    public SceneContainer findSceneContainerAtPoint(Component source) {
        // Nested containers are searched before this one, so the innermost match wins. This
        // container is returned only when the source lies under its own scene view.
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle instanceof DesignerContainerHandle) {
                Object found = ((DesignerContainerHandle) handle).findSceneContainerAtPoint(source);
                if (found instanceof SceneContainer) {
                    return (SceneContainer) found;
                }
            }
        }
        return FormViewTopComponent.isParentOf(source, scene.getView()) ? this : null;
    }

    /**
     * Nested containers are asked first. Otherwise the event point is made relative to the scene
     * view by adding up component locations, shifted by the event coordinates and converted to
     * scene coordinates. It is then hit-tested against each direct widget in node order, and the
     * first hit is returned. It returns null when the source is not under the scene view.
     */
    public IJCWidget.DesignerHandle findDesignerHandleAtPoint(MouseEvent event) {
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle instanceof DesignerContainerHandle) {
                IJCWidget.DesignerHandle found = ((DesignerContainerHandle) handle).findDesignerHandleAtPoint(event);
                if (found != null) {
                    return found;
                }
            }
        }
        Object source = event.getSource();
        if (source instanceof JComponent) {
            Point pointAtSceneView = getRelativeLocation((JComponent) source, scene.getView());
            if (pointAtSceneView != null) {
                pointAtSceneView.translate(event.getX(), event.getY());
                Point pointAtScene = scene.convertViewToScene(pointAtSceneView);
                for (IJCWidget.DesignerHandle handle : getWidgets()) {
                    Widget w = scene.findWidget(handle);
                    if (w != null) {
                        Point pointAtLocal = w.convertSceneToLocal(pointAtScene);
                        if (w.isHitAt(pointAtLocal)) {
                            return handle;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds up the child's location and those of its parents up to root. Example: a child at (5,5)
     * inside a panel at (10,0) inside root gives (15,5). It returns null when the parent chain
     * ends without reaching root.
     */
    private Point getRelativeLocation(Container child, JComponent root) {
        if (child == null) {
            return null;
        }
        if (child == root) {
            return new Point();
        }
        Container parent = child.getParent();
        Point point = getRelativeLocation(parent, root);
        if (point == null) {
            return null;
        }
        Point location = child.getLocation();
        return new Point(point.x + location.x, point.y + location.y);
    }

    /**
     * Collects from this and transitively from nested DesignerContainerHandles for each rootHandleToDelete all dependent DesignerHandles.
     * Such DesignerHandle is marked for deletion too.
     *
     * @param allHandlesToDelete
     * @param rootHandlesToDelete
     */
    public void collectAllDependentDesignerHandlesInHierarchy(Set<IJCWidget.DesignerHandle> allHandlesToDelete, Collection<IJCWidget.DesignerHandle> rootHandlesToDelete) {
        // A direct node listed as a root is added with its whole subtree. Any other container is
        // searched for roots nested deeper.
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (rootHandlesToDelete.contains(handle)) {
                allHandlesToDelete.add(handle);
                if (handle instanceof DesignerContainerHandle) {
                    ((DesignerContainerHandle) handle).collectAllDesignerHandlesInHierarchy(allHandlesToDelete);
                }
            } else {
                if (handle instanceof DesignerContainerHandle) {
                    ((DesignerContainerHandle) handle).collectAllDependentDesignerHandlesInHierarchy(allHandlesToDelete, rootHandlesToDelete);
                }
            }
        }
    }

    /**
     * A null colour makes both the panel and the root component transparent, and any other colour
     * makes them opaque. For a nested container both names refer to the same panel.
     */
    public final void setSceneBackground(Color backgroundColor) {
        sceneBackgroundPanel.setOpaque(backgroundColor != null);
        rootComponent.setOpaque(backgroundColor != null);
        sceneBackgroundPanel.setBackground(backgroundColor);
        rootComponent.setBackground(backgroundColor);
    }

    /**
     * Read from the panel because setSceneBackground sets the colour there in every case.
     */
    public final Color getSceneBackground() {
        return sceneBackgroundPanel.getBackground();
    }

    /**
     * Depth-first search that returns the scene whose direct nodes include the handle, or null
     * when no scene in this hierarchy holds it.
     */
    public SceneContainer findDesignerHandleSceneContainer(IJCWidget.DesignerHandle handle) {
        for (IJCWidget.DesignerHandle h : getWidgets()) {
            if (h == handle) {
                return this;
            }
            if (h instanceof DesignerContainerHandle) {
                SceneContainer container = ((DesignerContainerHandle) h).findDesignerHandleSceneContainer(handle);
                if (container != null) {
                    return container;
                }
            }
        }
        return null;
    }

    /**
     * A single selected Popupable widget supplies its own menu. Otherwise the menu offers
     * navigation to the first, previous, next and last row.
     */
    public JPopupMenu createBrowseCanvasPopupMenu() {
        JPopupMenu menu = createPopupForSelectedWidget();
        if (menu == null) {
            menu = new JPopupMenu();
            AbstractViewTopComponent.addActionToPopup(menu, GotoFirstRowAction.class);
            AbstractViewTopComponent.addActionToPopup(menu, GotoPrevRowAction.class);
            AbstractViewTopComponent.addActionToPopup(menu, GotoNextRowAction.class);
            AbstractViewTopComponent.addActionToPopup(menu, GotoLastRowAction.class);
        }
        return menu;
    }

    /**
     * Walks the handles in visual order from last to first. With no focus it returns the last
     * handle, or the last widget inside it when that handle is a container. Example: with order
     * [A,B,C] and focus on B, the match at B clears currentFocus, so A is returned at the next
     * step. With focus on A it returns null.
     */
    public IJCWidget.DesignerHandle findPreviousWidgetInHierarchy(IJCWidget.DesignerHandle currentFocus) {
        List<IJCWidget.DesignerHandle> handles = getVisuallySortedHandles();
        for (int index = handles.size() - 1; index >= 0; index--) {
            IJCWidget.DesignerHandle handle = handles.get(index);
            if ((currentFocus == null) || (currentFocus == handle) || ((handle instanceof DesignerContainerHandle) && ((DesignerContainerHandle) handle).containsWidgetInHierarchy(currentFocus))) {
                if (currentFocus == null) {
                    if (handle instanceof DesignerContainerHandle) {
                        currentFocus = ((DesignerContainerHandle) handle).findPreviousWidgetInHierarchy(currentFocus);
                    }
                    return currentFocus != null ? currentFocus : handle;
                } else if (currentFocus == handle) {
                    currentFocus = null;
                } else if (handle instanceof DesignerContainerHandle) {
                    currentFocus = ((DesignerContainerHandle) handle).findPreviousWidgetInHierarchy(currentFocus);
                    if (currentFocus != null) {
                        return currentFocus;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the handles in visual order from first to last. With no focus it returns the first
     * handle itself and does not look inside it. Example: with order [A,B,C] and focus on A, the
     * match clears currentFocus and B is returned. With focus on C it returns null.
     */
    public IJCWidget.DesignerHandle findNextWidgetInHierarchy(IJCWidget.DesignerHandle currentFocus) {
        List<IJCWidget.DesignerHandle> handles = getVisuallySortedHandles();
        for (int index = 0; index < handles.size(); index++) {
            IJCWidget.DesignerHandle handle = handles.get(index);
            if ((currentFocus == null) || (currentFocus == handle) || ((handle instanceof DesignerContainerHandle) && ((DesignerContainerHandle) handle).containsWidgetInHierarchy(currentFocus))) {
                if (currentFocus == null) {
                    return handle;
                } else {
                    if (currentFocus == handle) {
                        currentFocus = null;
                    }
                    // After a match on a container, it is asked with null focus, so its first
                    // inner widget comes next. If the focus lies inside it, it is asked for the
                    // widget after the focus; a null answer moves on to later handles.
                    if (handle instanceof DesignerContainerHandle) {
                        currentFocus = ((DesignerContainerHandle) handle).findNextWidgetInHierarchy(currentFocus);
                        if (currentFocus != null) {
                            return currentFocus;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Nested containers are asked first. Otherwise the scene is validated and the result tells
     * whether the handle is a direct node here.
     */
    public boolean requestVisible(IJCWidget.DesignerHandle currentFocus) {
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle instanceof DesignerContainerHandle) {
                boolean contained = ((DesignerContainerHandle) handle).requestVisible(currentFocus);
                if (contained) {
                    return true;
                }
            }
        }
        scene.validate();
        return scene.isNode(currentFocus);
    }

    public boolean containsWidgetInHierarchy(IJCWidget.DesignerHandle toFind) {
        for (IJCWidget.DesignerHandle handle : getWidgets()) {
            if (handle == toFind) {
                return true;
            }
            if (handle instanceof DesignerContainerHandle && ((DesignerContainerHandle) handle).containsWidgetInHierarchy(toFind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The widget's local origin in scene coordinates; every handle passed here must have a node
     * widget.
     */
    private Point getLeftTopLocationOfWidget(IJCWidget.DesignerHandle handle) {
        Widget w = scene.findWidget(handle);
        return w.convertLocalToScene(new Point());
    }

    /**
     * Orders the handles top to bottom, then left to right, by their top-left corners. Example: a
     * corner at (50,10) comes before one at (0,20), and at equal y=10, x=5 comes before x=30.
     */
    private List<IJCWidget.DesignerHandle> getVisuallySortedHandles() {
        List<IJCWidget.DesignerHandle> handles = new ArrayList<>(getWidgets());
        Collections.sort(handles, new Comparator<IJCWidget.DesignerHandle>() {
            @Override
            public int compare(IJCWidget.DesignerHandle o1, IJCWidget.DesignerHandle o2) {
                Point p1 = getLeftTopLocationOfWidget(o1);
                Point p2 = getLeftTopLocationOfWidget(o2);
                if (p1.y != p2.y) {
                    return p1.y - p2.y;
                }
                return p1.x - p2.x;
            }
        });
        return handles;
    }

    /**
     * Callbacks through which the scene reaches its host: the active palette factory, data access,
     * focus, selection, and notices when widgets are added, deleted, moved or resized.
     */
    public interface SceneContainerInterface {

        IJCWidgetFactory getActiveFactory();

        void resetToolbarPaletteToSelectButton();

        void markFormAsModified();

        void updateSelection();

        DFResultSet getResultSet();

        DFView getView();

        String getName();

        DFResultSet.VertexState getCurrentVertexState();

        ViewMode getViewMode();

        void setFocusedDesignerHandle(IJCWidget.DesignerHandle selected, boolean userActivation);

        void setFocusedDesignerHandle(IJCWidget.DesignerHandle selectedHandle);

        void setSelectedDesignerHandles(Collection<IJCWidget.DesignerHandle> selectedHandles, boolean userActivation);

        void removeSelectedDesignerHandle(IJCWidget.DesignerHandle designerHandle);

        void askAndDeleteDesignerHandles(Collection<IJCWidget.DesignerHandle> handles, Runnable afterDeletionCallback);

        void focusPreviousWidget();

        void focusNextWidget();

        IJCWidget.DesignerHandle getFocusedDesignerHandle();

        /**
         * Tells that new {@link DesignerHandle widget} was added in scene.
         *
         * @param newWidget
         * @param userActivation
         */
        void designerHandleAdded(IJCWidget.DesignerHandle newWidget, boolean userActivation);

        /**
         * Tells that {@link DesignerHandle dhs} with their {@link WidgetContainer containers} were deleted from scene.
         *
         * @param dhs the DesignerHandle, widget model and the scene they have been added to.
         */
        void designerHandlesDeleted(Collection<Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer>> dhs);

        /**
         * Signals that for widgets which are keys of passed map, was changed locations.
         *
         * @param nameWithMovedLocations
         */
        void designerHandlesMoved(Map<String, Triplet<Widget, Point, Point>> nameWithMovedLocations);

        void designerHandleResized(Widget source, String name, Point originalLocation, Rectangle originalBounds, Point newLocation, Rectangle newBounds);
    }

    /**
     * The browse menu does not depend on the clicked widget or point.
     */
    private class BrowseCanvasPopupProvider implements PopupMenuProvider {

        @Override
        public JPopupMenu getPopupMenu(Widget widget, Point point) {
            return createBrowseCanvasPopupMenu();
        }
    }

    /**
     * Builds one item per factory item from FormViewWidgetsFactorySupport and stores on each the
     * click point in scene coordinates, so the chosen widget is inserted where the menu was
     * opened. After those items come the field-creation actions, paste and the scene customizer.
     */
    private class DesignCanvasPopupProvider implements PopupMenuProvider {

        @Override
        public JPopupMenu getPopupMenu(Widget widget, Point point) {
            JPopupMenu menu = new JPopupMenu();
            List<JMenuItem> itms = FormViewWidgetsFactorySupport.createPopupFor();
            for (JMenuItem it : itms) {
                it.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Point and factory are read back from the item that was clicked, so one
                        // shared listener body serves every item.
                        JMenuItem itm = (JMenuItem) e.getSource();
                        Point point = (Point) itm.getClientProperty(SceneContainer.POINT);
                        IJCWidgetFactory factory = (IJCWidgetFactory) itm.getClientProperty(SceneContainer.FACTORY);
                        scene.insertNewWidget(factory, point);
                        scene.validate();
                    }
                });
                it.putClientProperty(POINT, widget.convertLocalToScene(point));
                menu.add(it);
            }

            menu.add(new JSeparator());
            CommonWidgetsUtils.addActionToMenu(menu, NewDFFieldStdAction.class);
            CommonWidgetsUtils.addActionToMenu(menu, NewDFFieldChemTermsAction.class);
            CommonWidgetsUtils.addActionToMenu(menu, NewDFFieldCalculatedAction.class);

            menu.add(new JSeparator());
            CommonWidgetsUtils.addActionToMenu(menu, PasteAction.class);

            menu.add(new JSeparator());
            menu.add(new JMenuItem(createCustomizeSceneAction()));
            return menu;
        }
    }

    /**
     * Before the property sheet opens, the settings bean is filled with the current state: whether
     * the container is nested, the background, the border size and the spacing flag.
     */
    private Action createCustomizeSceneAction() {
        return new AbstractAction(NbBundle.getMessage(SceneContainer.class, "SceneContainer.CustomizeSceneActionName"),
                ImageUtilities.loadImageIcon("com/im/ijc/core/resources/actions/IJCWidgetProperties.png", true)) {

            @Override
            public void actionPerformed(ActionEvent e) {
                settings.setInWidget(backgroundWidgetRepresentation != null);
                settings.setBackgroundColor(getSceneBackground());
                settings.setInitialBorderSize(getBorderSize());
                settings.setInternalBorderSpacing(isInternalBorderSpacingOn());
                //listen on changes in settings
                PropertyChangeListener sceneContainerSettingsPCL = new SceneContainerSettingsPCL();
                addSettingsPCL(sceneContainerSettingsPCL);

                // Changes are applied while the sheet is open through the listener. The form is
                // marked modified only when the call returns true; the listener is detached either way.
                if (BeanUtils.openPropertySheetForNode(new Node[]{SceneContainerSettings.toNode(settings)})) {
                    iface.markFormAsModified();
                }
                removeSettingsPCL(sceneContainerSettingsPCL);
            }
        };
    }

    /**
     * Applies each edited property to the scene. An unchanged background is skipped, with two
     * nulls counting as equal. The border size is read from the settings bean, not from the event.
     * A spacing change is passed to the widgets with events fired.
     */
    private class SceneContainerSettingsPCL implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt == null) {
                return;
            }
            String propName = evt.getPropertyName();
            if ("backgroundColor".equals(propName)) {
                Color newColor = (Color) evt.getNewValue();
                if (Objects.equal(getSceneBackground(), newColor)) {
                    return;
                }
                setSceneBackground(newColor);
            } else if ("borderSize".equals(propName)) {
                setBorderSize(settings.getInitialBorderSize());
            } else if ("borderSpacing".equals(propName)) {
                setInternalBorderSpacingOn(settings.isInternalBorderSpacing(), true);
            }
        }
    }
}
