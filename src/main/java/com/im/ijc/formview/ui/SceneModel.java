/*
 * Lays out a form as a NetBeans Visual Library graph scene. Each DesignerHandle is a node shown by
 * a NodeWidget, and the scene has no edges. Two tool sets named after the ViewMode strings hold
 * the scene's actions. The browse set handles keyboard row navigation and the background popup.
 * The design set handles drag-and-drop, palette insertion, selection, move, resize, popups and
 * focus cycling. Inserts, moves, resizes, removals and customizations are reported to the
 * SceneContainer interface and then announced to persistence listeners. Selection and focus are
 * not decided here: they are routed to that same container interface.
 */
package com.im.ijc.formview.ui;

import com.chemaxon.ijc.form.api.Form;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.im.commons.Callback;
import com.im.commons.Triplet;
import com.im.commons.ui.Colors;
import com.im.commons.ui.UIUtilities;
import com.im.commons.util.Utils;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.ijc.core.api.actions.BindFieldToWidgetAction;
import com.im.ijc.core.api.actions.GotoFirstRowAction;
import com.im.ijc.core.api.actions.GotoLastRowAction;
import com.im.ijc.core.api.actions.GotoNextRowAction;
import com.im.ijc.core.api.actions.GotoPrevRowAction;
import com.im.ijc.core.api.actions.IJCWidgetPropertiesAction;
import com.im.ijc.core.api.cookie.IJCWidgetCookie;
import com.im.ijc.core.api.datatransfer.IJCDataTransferFlavors;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.IJCWidget.DesignerHandle;
import com.im.ijc.core.api.views.IJCWidgetFactory;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.DesignerContainerHandle;
import com.im.ijc.formview.palette.NewWidgetTransferFlavors;
import com.im.ijc.formview.widgets.FuzzyWidgetFactory;
import com.im.ijc.widgets.common.CommonWidgetsUtils;
import com.im.ijc.widgets.sheet.WBSheetFactory;
import com.im.ijc.widgets.table.WBTableFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.visual.action.AcceptProvider;
import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.AlignWithMoveDecorator;
import org.netbeans.api.visual.action.AlignWithWidgetCollector;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.CycleFocusProvider;
import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.RectangularSelectDecorator;
import org.netbeans.api.visual.action.ResizeControlPointResolver;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.EventProcessingType;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.awt.Actions;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.MultiTransferObject;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;

/**
 * Nodes are DesignerHandles and each maps to one NodeWidget on componentLayer. The edge type is
 * Object and no edge methods are expected to run.
 */
final public class SceneModel extends GraphScene<DesignerHandle, Object> implements FormFocusTraversalPolicy.Context {

    private static final Logger LOGGER = Logger.getLogger(SceneModel.class.getName());
    /**
     * Default border thickness in pixels, added on every side of a widget, so each size grows by
     * twice this value.
     */
    public static final int BORDER_SIZE = 5;
    private static final Color RECTANGULAR_SELECTION_COLOR = new Color(0, 0, 255, 128);
    /**
     * Dashed line pattern of 6 on and 3 off, used for the alignment guide lines drawn while moving
     * or resizing.
     */
    private static final BasicStroke STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 5.0f, new float[]{6.0f, 3.0f}, 0.0f);
    /**
     * A single resolver instance, used both by the scene's resize action and by every NodeWidget
     * created in attachNodeWidget.
     */
    private final ResizeControlPointResolver resizePointsResolver;
    private final SceneContainer sceneContainer;
    /**
     * Browse-mode keyboard handler that maps arrow and page keys to row navigation.
     */
    private WidgetAction browseActions = new ActionsAction();
    private WidgetAction designAccept = ActionFactory.createAcceptAction(new AcceptProviderImpl());
    private WidgetAction designMove;
    private WidgetAction designResize;
    private CycleFocus cycleFocus;
    private WidgetAction designPopup = ActionFactory.createPopupMenuAction(new PopupMenuImpl());
    /**
     * Calls the lazy getter because field initializers run before the constructor body, so the
     * focus action and getCycleFocus() end up sharing the same CycleFocus instance.
     */
    private WidgetAction designFocus = new SceneCycleFocusAction(getCycleFocus());
    private WidgetAction browsePopup = ActionFactory.createPopupMenuAction(new PopupBrowseMenuImpl());
    /**
     * Placed first on each node widget's design actions. It returns REJECTED for every key event,
     * so key presses pass on to later actions and to parent widgets.
     */
    private WidgetAction designKeysAction = new RejectKeysAction();
    /**
     * Allows selection but selects nothing. It is added last on node widgets.
     */
    private WidgetAction dummySelectAction = ActionFactory.createSelectAction(new DummySelectProvider());
    private WidgetAction toolbarSelectAction;
    private WidgetAction objectSelectAction;
    /**
     * Node widgets go on componentLayer. Alignment guides and the rectangular selection go on
     * interactionLayer.
     */
    private LayerWidget componentLayer, interactionLayer;
    /**
     * One listener shared by every customizable handle. It is registered in attachNodeWidget and
     * removed in detachNodeWidget.
     */
    private PropertyChangeListener customizableWidgetsPCL;
    /**
     * Created on the first registration and stays null until then.
     */
    private List<ChangeListener> persistenceChangeListeners;
    private PopupMenuProvider browseScenePopup;
    private PopupMenuProvider designScenePopup;
    private boolean printing;
    private boolean snapToEdge = AbstractViewTopComponent.isDefaultSnapToEdge();
    /**
     * Read when node widgets are created and when a placement is computed, so changing it affects
     * only widgets added afterwards.
     */
    private int borderSize = BORDER_SIZE;
    private final SceneSizeConstraint sizeConstraint;
    private final FocusSyncBridge focusSyncBridge;

    /**
     * Setup order matters here. Both layers must exist before the alignment strategies that draw
     * on interactionLayer are built. The tool sets must be filled before switchToViewMode
     * activates one of them. focusSyncBridge is assigned last, so no node may be added until
     * construction finishes.
     */
    public SceneModel(SceneContainer sceneContainer, PopupMenuProvider browseScenePopup, PopupMenuProvider designScenePopup, SceneSizeConstraint sizeConstraint) {
        this.sceneContainer = sceneContainer;
        this.browseScenePopup = browseScenePopup;
        this.designScenePopup = designScenePopup;
        this.sizeConstraint = sizeConstraint;
        toolbarSelectAction = new ModifierSelectAction(new ToolbarButtonSelectProvider(), InputEvent.SHIFT_DOWN_MASK);
        setBackground(Colors.toAwtColor(Form.getDefaultBackgroundColor()));
        // Leaves the scene without an upper size limit, so widgets can be placed at any positive
        // coordinate.
        setMaximumBounds(new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE));
        // Key events go first to the focused widget and then up to its parents. This is how keys
        // rejected by a node widget reach the scene-level actions.
        setKeyEventProcessingType(EventProcessingType.FOCUSED_WIDGET_AND_ITS_PARENTS);
        componentLayer = new LayerWidget(this);
        interactionLayer = new LayerWidget(this);
        // componentLayer is added first, so interactionLayer, which holds the guides and the
        // selection rectangle, is painted on top of the widgets.
        addChild(componentLayer);
        addChild(interactionLayer);
        // Actions INIT..
        final AlignWithMoveDecorator dec = new AlignWithMoveDecorator() {

            // Creates the guide line shown while aligning to another widget's edge: blue with the
            // dashed stroke.
            public ConnectionWidget createLineWidget(Scene scene) {
                ConnectionWidget widget = new ConnectionWidget(scene);
                widget.setForeground(Color.BLUE);
                widget.setStroke(STROKE);
                return widget;
            }
        };
        // Resizing aligns against the regions of all other widgets, including selected ones,
        // because AlignCollector is built with resize = true.
        final AlignWithResizeStrategyProvider alignWithResizeProvider = new AlignWithResizeStrategyProvider(this,
                new AlignCollector(true), interactionLayer, dec);
        // The bounds-limiting strategy wraps the alignment strategy, while the proxy built on the
        // same alignment provider receives the start and finish callbacks.
        ResizeWithinBoundsStrategy rs = new ResizeWithinBoundsStrategy(alignWithResizeProvider);
        final ResizeProviderProxy rpp = new ResizeProviderProxy(alignWithResizeProvider);
        this.resizePointsResolver = new EightResizePointsResolver(this);
        this.designResize = ActionFactory.createResizeAction(rs, resizePointsResolver, rpp);
        // Moving uses AlignCollector(false), which leaves out the selected widgets because they
        // travel with the drag.
        final MultiMoveStrategyProvider mmsp = new MultiMoveStrategyProvider(new AlignCollector(false), interactionLayer, dec);
        final MoveProviderProxy mpp = new MoveProviderProxy(mmsp);
        // The same MultiMoveStrategyProvider serves as the strategy and as the proxy's delegate.
        // This lets the proxy read the old and new positions of every widget moved together.
        this.designMove = new MoveAction(mmsp, mpp);
        customizableWidgetsPCL = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only changes to "customization" and "boundFields" trigger a repaint, a relayout
                // and a persistence event. Any other property change is ignored.
                if (ImmutableList.of("customization", "boundFields").contains(evt.getPropertyName())) {
                    getView().repaint();
                    validate();
                    firePersistenceChangeEvent();
                }
            }
        };
        // Tool names are the ViewMode strings, so setActiveTool(viewMode.toString()) selects which
        // of these two action chains receives events.
        createActions(ViewMode.BROWSE.toString());
        createActions(ViewMode.DESIGN.toString());

        // Scene-level design actions, in the order they are tried: focus cycling, popup, drop
        // acceptance, palette insertion and rectangular selection. Browse mode has only the popup
        // and row navigation.
        getActions(ViewMode.DESIGN.toString()).addAction(designFocus);
        getActions(ViewMode.BROWSE.toString()).addAction(browsePopup);
        getActions(ViewMode.BROWSE.toString()).addAction(browseActions);
        getActions(ViewMode.DESIGN.toString()).addAction(designPopup);
        getActions(ViewMode.DESIGN.toString()).addAction(designAccept);
        getActions(ViewMode.DESIGN.toString()).addAction(toolbarSelectAction);
        WidgetAction rectangularSelectAction = ActionFactory.createRectangularSelectAction(new MyRectangularSelectDecorator(), interactionLayer,
                ActionFactory.createObjectSceneRectangularSelectProvider(this));
        getActions(ViewMode.DESIGN.toString()).addAction(rectangularSelectAction);
        // Built here but attached only to node widgets in attachNodeWidget, with Shift and Ctrl
        // given as its modifier mask.
        objectSelectAction = new ModifierSelectAction(new ObjectSelectProvider(), InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);

        // Actions INIT END
        if (getViewMode() != null) {
            // Skipped when the container reports no mode yet. At this point there are no nodes, so
            // only the active tool is set.
            switchToViewMode(getViewMode());
        }
        // Must exist before the first addNode, since attachNodeWidget passes every browse and
        // query widget to it.
        this.focusSyncBridge = new FocusSyncBridge(sceneContainer);
    }

    /**
     * Delegates to the container interface and may return null, as the constructor's check allows.
     */
    public ViewMode getViewMode() {
        return getSCInterface().getViewMode();
    }

    SceneSizeConstraint getSceneSizeConstraint() {
        return sizeConstraint;
    }

    /**
     * Switches the active action chain, then tells every handle and its NodeWidget about the mode,
     * and relayouts once at the end. The cast holds because attachNodeWidget only ever creates
     * NodeWidgets.
     */
    public void switchToViewMode(ViewMode viewMode) {
        setActiveTool(viewMode.toString());
        for (DesignerHandle widgetHandle : getNodes()) {
            widgetHandle.setViewMode(viewMode);
            Widget widget = findWidget(widgetHandle);
            ((NodeWidget) widget).switchToViewMode(viewMode);
        }
        validate();
    }

    /**
     * Wraps the handle's browse-mode Swing component and hooks it into focus synchronisation with
     * the handle.
     */
    private ComponentWidget createBrowseWidget(final DesignerHandle ijcw) {
        ComponentWidget browseWidget = new ComponentWidget(SceneModel.this, ijcw.getBrowseModeComponent());
        focusSyncBridge.attachFocusSynchingListener(browseWidget, ijcw);
        return browseWidget;
    }

    /**
     * Called by GraphScene.addNode. Container handles reuse a single browse widget for design,
     * query and browse modes and get a size constraint that includes the container's own minimum.
     * Other handles get a separate design renderer and query widget. Customizable handles also get
     * size and property listeners so their form data and the widget stay in step. Node-level
     * design actions are attached at the end.
     */
    @Override
    protected NodeWidget attachNodeWidget(final DesignerHandle ijcw) {
        // Non-null only for Customizable handles, and only those get the listeners below.
        IJCWidget.Customizable<?> customizable = ijcw instanceof IJCWidget.Customizable ? (IJCWidget.Customizable<?>) ijcw : null;
        Widget designWidget;
        ComponentWidget queryWidget, browseWidget;
        SceneSizeConstraint sizeChecker = sizeConstraint;
        browseWidget = createBrowseWidget(ijcw);
        if (ijcw instanceof DesignerContainerHandle) {
            ((DesignerContainerHandle) ijcw).attachParentSceneContainer(this.sceneContainer);
            // A container shows the same live component in every mode.
            designWidget = queryWidget = browseWidget;
            sizeChecker = new SceneSizeConstraint() {

                @Override
                public Dimension getMinimumSize() {
                    Dimension minSize = SceneModel.this.sizeConstraint.getMinimumSize();
                    DesignerContainerHandle containerHandle = (DesignerContainerHandle) ijcw;
                    Dimension containerSize = containerHandle.getMinimumSize();
                    // Takes the larger value per axis. Example: a scene minimum of 100x50 and a
                    // container minimum of 80x120 give 120 in height and 100 in width, that is
                    // 100x120.
                    return new Dimension(Math.max(minSize.width, containerSize.width), Math.max(minSize.height, containerSize.height));
                }

                @Override
                public Dimension getMaximumSize() {
                    return SceneModel.this.sizeConstraint.getMaximumSize();
                }
            };
        } else {
            designWidget = new DesignComponentWidget(SceneModel.this, ijcw.getBuildModeRenderer());
            // Non-container handles get a separate query widget, and it is synchronised for focus
            // just like the browse widget.
            queryWidget = new QueryComponentWidget(SceneModel.this, ijcw);
            focusSyncBridge.attachFocusSynchingListener(queryWidget, ijcw);
        }
        // The size checker is placed in the widget's lookup, so container nodes carry their own
        // combined constraint.
        final NodeWidget widget = new NodeWidget(SceneModel.this, designWidget, queryWidget, browseWidget, borderSize,
                ijcw, resizePointsResolver, Lookups.fixed(sizeChecker));
        // Shows the right child component immediately, without waiting for the next
        // switchToViewMode.
        widget.switchToViewMode(getViewMode());
        if (customizable != null) {
            ijcw.addPropertyChangeListener(customizableWidgetsPCL);
            ijcw.getFormData().addSizeChangedCallback(new Callback<Dimension>() {

                @Override
                public void apply(Dimension delta) {
                    // Ignored while the scene has no graphics, that is, before it has been
                    // painted.
                    if (getScene().getGraphics() == null) {
                        return;
                    }
                    // The container adjusts layout around this handle by the given size delta, and
                    // then the scene relayouts.
                    sceneContainer.recomputeBounds(ijcw, delta);
                    SceneModel.this.validate();
                }
            });
            ijcw.getFormData().addSizeQuery(new Callable<Rectangle>() {

                @Override
                public Rectangle call() throws Exception {
                    // Returns null while the scene has no graphics, so callers of the size query
                    // must handle a null result.
                    if (getScene().getGraphics() == null) {
                        return null;
                    }
                    Widget w = findWidget(ijcw);
                    Rectangle bnds = w.getBounds();
                    // Widget bounds include the widget's own border on every side. With a border
                    // of 5, bounds of 110x60 report 100x50.
                    bnds.height -= 2 * widget.getBorderSize();
                    bnds.width -= 2 * widget.getBorderSize();
                    return bnds;
                }
            });
            ijcw.getFormData().addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Lets the form data grow the widget but never shrink it. Example: bounds of
                    // 110x60 with border 5 and a new preferred size of 80x70 give 90x80. Taking
                    // the maximum per axis yields 110x80, and the position is kept.
                    if ("preferredSize".equals(evt.getPropertyName())) {
                        Rectangle bnds = widget.getPreferredBounds();
                        Dimension dim = (Dimension) evt.getNewValue();
                        Rectangle newBnds = new Rectangle(bnds.x, bnds.y, dim.width + 2 * widget.getBorderSize(), dim.height + 2 * widget.getBorderSize());
                        newBnds.height = Math.max(bnds.height, newBnds.height);
                        newBnds.width = Math.max(bnds.width, newBnds.width);
                        widget.setPreferredBounds(newBnds);
                    }
                }
            });
        }
        // A temporary position. insertNewWidget's placement resolver sets the real one right after
        // addNode returns.
        widget.setPreferredLocation(new Point(0, 0));
        // Node widgets have their own design chain, tried in this order: reject keys, palette
        // insertion, object selection, resize, move, popup and the no-op select last.
        widget.createActions(ViewMode.DESIGN.toString()).addAction(designKeysAction);
        widget.getActions(ViewMode.DESIGN.toString()).addAction(toolbarSelectAction);
        widget.getActions(ViewMode.DESIGN.toString()).addAction(objectSelectAction);
        widget.getActions(ViewMode.DESIGN.toString()).addAction(designResize);
        widget.getActions(ViewMode.DESIGN.toString()).addAction(designMove);
        widget.getActions(ViewMode.DESIGN.toString()).addAction(designPopup);
        widget.getActions(ViewMode.DESIGN.toString()).addAction(dummySelectAction);
        componentLayer.addChild(widget);
        return widget;
    }

    @Override
    public NodeWidget findNodeWidget(DesignerHandle handle) {
        Widget w = super.findWidget(handle);
        if (w == null) {
            return null;
        }
        if (!(w instanceof NodeWidget)) {
            throw new IllegalStateException(w + " is not NodeWidget (handle = " + handle + ")");
        }
        return (NodeWidget) w;
    }

    @Override
    protected Widget attachEdgeWidget(Object edge) {
        // The scene only holds nodes. Edge callbacks fail when assertions are enabled and
        // otherwise attach nothing.
        assert false : "shall not be called. no edges..";
        return null;
    }

    @Override
    protected void attachEdgeSourceAnchor(Object edge, DesignerHandle source, DesignerHandle target) {
        assert false : "shall not be called. no edges..";
    }

    @Override
    protected void attachEdgeTargetAnchor(Object edge, DesignerHandle source, DesignerHandle target) {
        assert false : "shall not be called. no edges..";
    }

    /**
     * Selection is not kept by the scene itself but forwarded to the container. An empty
     * suggestion focuses the background container when there is one. Otherwise only
     * DesignerHandles are passed on, so an empty or handle-free set clears the selection.
     */
    public void userSelectionSuggested(Set<?> suggestedSelectedObjects, boolean invertSelection) {
        if (suggestedSelectedObjects.isEmpty()) {
            DesignerContainerHandle widget = this.sceneContainer.getBackgroundWidgetRepresentation();
            if (widget != null) {
                getSCInterface().setFocusedDesignerHandle(widget, invertSelection);
                return;
            }
        }
        List<DesignerHandle> suggestedHandles = new ArrayList<>();
        for (Object o : suggestedSelectedObjects) {
            if (o instanceof DesignerHandle) {
                suggestedHandles.add((DesignerHandle) o);
            }
        }
        getSCInterface().setSelectedDesignerHandles(suggestedHandles, invertSelection);
    }

    public int getBorderSize() {
        return borderSize;
    }

    /**
     * Existing NodeWidgets keep the border they were built with. Only later widgets and placements
     * use the new value.
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
    }

    public boolean isSnapToEdge() {
        return snapToEdge;
    }

    /**
     * Only stored here, and exposed through isSnapToEdge.
     */
    public void setSnapToEdge(boolean snapToEdge) {
        this.snapToEdge = snapToEdge;
    }

    @Override
    protected void paintBackground() {
        super.paintBackground();
        // Only the design tool draws two lines in this fixed colour inside the border insets. One
        // is vertical at offset width, running from the top down to height. The other is
        // horizontal at offset height, running from the left across to width. Together they mark
        // the right and bottom edges of a fixed area.
        if (ViewMode.DESIGN.toString().equals(getActiveTool())) {
            Graphics2D gr = getScene().getGraphics();
            Rectangle bounds = getBounds();
            Insets insets = getBorder().getInsets();
            gr.setPaint(new Color(206, 123, 0));
            int width = (int) Math.floor(451.2755905511812);
            int height = (int) Math.floor(697.8897637795276);
            gr.drawLine(bounds.x + insets.left + width, bounds.y + insets.top, bounds.x + insets.left + width, bounds.y + insets.top + height);
            gr.drawLine(bounds.x + insets.left, bounds.y + insets.top + height, bounds.x + insets.left + width, bounds.y + insets.top + height);
        }
    }

    /**
     * Must run on the event dispatch thread. All positions are applied first, then the scene
     * relayouts and repaints once and fires a single persistence event.
     */
    public void moveWidgets(Map<Widget, Point> widgetsPositions) {
        UIUtilities.checkEDT();
        for (Map.Entry<Widget, Point> entry : widgetsPositions.entrySet()) {
            entry.getKey().setPreferredLocation(entry.getValue());
        }
        this.validate();
        repaint();
        firePersistenceChangeEvent();
    }

    /**
     * Event-thread-only counterpart of moveWidgets for one widget: it sets location and bounds,
     * relayouts, repaints and fires one persistence event.
     */
    public void resizeWidget(Widget widget, Point position, Rectangle size) {
        UIUtilities.checkEDT();
        widget.setPreferredLocation(position);
        widget.setPreferredBounds(size);
        this.validate();
        repaint();
        firePersistenceChangeEvent();
    }

    /**
     * Wraps the move strategy provider. The dragged widget's scene bounds are captured when a move
     * starts and compared when it ends. Only a real change is reported to the container, as one
     * entry per moved widget holding its old and new position.
     */
    private class MoveProviderProxy implements MoveProvider {

        private final MultiMoveStrategyProvider orig;
        private Rectangle origBounds;

        MoveProviderProxy(MultiMoveStrategyProvider orig) {
            this.orig = orig;
        }

        @Override
        public void movementStarted(Widget widget) {
            // Scene coordinates, so the comparison in movementFinished is independent of the
            // widget's parent.
            origBounds = widget.convertLocalToScene(widget.getBounds());
            orig.movementStarted(widget);
        }

        @Override
        public void movementFinished(Widget widget) {
            Map<Widget, Point> oldPositions = this.orig.getOldPositions();
            Map<Widget, Point> newPositions = this.orig.getNewPositions();
            this.orig.movementFinished(widget);
            Rectangle newBounds = widget.convertLocalToScene(widget.getBounds());
            // A click without a drag leaves the bounds equal, so nothing is reported and nothing
            // is marked for saving.
            if (!newBounds.equals(origBounds)) {
                Map<String, Triplet<Widget, Point, Point>> map = new HashMap<>();
                for (Widget w : oldPositions.keySet()) {
                    // Keyed by handle ID. The cast expects every moved widget to map to a
                    // DesignerHandle.
                    String widgetId = ((DesignerHandle) SceneModel.this.findObject(w)).getID();
                    Point oldPos = oldPositions.get(w);
                    Point newPos = newPositions.get(w);
                    map.put(widgetId, new Triplet<>(w, oldPos, newPos));
                }
                SceneModel.this.sceneContainer.getInterface().designerHandlesMoved(map);
                SceneModel.this.firePersistenceChangeEvent();
            }
        }

        @Override
        public Point getOriginalLocation(Widget widget) {
            return this.orig.getOriginalLocation(widget);
        }

        @Override
        public void setNewLocation(Widget widget, Point location) {
            this.orig.setNewLocation(widget, location);
        }
    }

    /**
     * Wraps the resize strategy provider and keeps the widget's original preferred location and
     * bounds, so a finished resize can be normalised and reported with before and after values.
     */
    private class ResizeProviderProxy implements ResizeProvider {

        private final AlignWithResizeStrategyProvider orig;
        private Rectangle origBounds;
        private Rectangle origPreferredBounds;
        private Point origPreferredLocation;

        ResizeProviderProxy(AlignWithResizeStrategyProvider orig) {
            this.orig = orig;
        }

        @Override
        public void resizingStarted(Widget widget) {
            origBounds = widget.convertLocalToScene(widget.getBounds());
            origPreferredLocation = widget.getPreferredLocation();
            origPreferredBounds = widget.getPreferredBounds();
            orig.resizingStarted(widget);
        }

        @Override
        public void resizingFinished(Widget widget) {
            orig.resizingFinished(widget);
            Rectangle newPreferredBounds = widget.getPreferredBounds();
            // A resize from the top or left edge shifts the origin of the preferred bounds. That
            // shift is moved into the preferred location and the bounds origin is restored.
            // Example: location (50,40) with bounds (0,0,110,60), dragged 10 left, gives bounds
            // (-10,0,120,60). Then dx is -10, the location becomes (40,40) and the bounds become
            // (0,0,120,60).
            int dx = newPreferredBounds.x - origPreferredBounds.x;
            int dy = newPreferredBounds.y - origPreferredBounds.y;
            Point newPreferredLocation = new Point(origPreferredLocation);
            newPreferredLocation.translate(dx, dy);
            widget.setPreferredLocation(newPreferredLocation);
            newPreferredBounds.translate(-dx, -dy);
            widget.setPreferredBounds(newPreferredBounds);
            Rectangle newBounds = widget.convertLocalToScene(widget.getBounds());
            // Reported and marked for saving only when the widget's scene bounds actually changed.
            if (!newBounds.equals(origBounds)) {
                String widgetId = ((DesignerHandle) SceneModel.this.findObject(widget)).getID();
                SceneModel.this.sceneContainer.getInterface().designerHandleResized(widget, widgetId, origPreferredLocation, origPreferredBounds, newPreferredLocation, newPreferredBounds);
                SceneModel.this.firePersistenceChangeEvent();
            }
        }
    }

    /**
     * Removes the shared customization listener from the handle and fires a persistence event for
     * the removal.
     */
    @Override
    protected void detachNodeWidget(DesignerHandle handle, Widget widget) {
        super.detachNodeWidget(handle, widget);
        handle.removePropertyChangeListener(this.customizableWidgetsPCL);
        firePersistenceChangeEvent();
    }

    /**
     * Handles three drop types: a widget factory from the palette, a single data field, or several
     * transferables bundled together. Anything else is rejected.
     */
    private class AcceptProviderImpl implements AcceptProvider {

        public ConnectorState isAcceptable(Widget widget, Point point, Transferable transferable) {
            if (!transferable.isDataFlavorSupported(NewWidgetTransferFlavors.FLAVOUR_FACTORY)
                    && !transferable.isDataFlavorSupported(IJCDataTransferFlavors.FLAVOR_DF_FIELD)
                    && !transferable.isDataFlavorSupported(ExTransferable.multiFlavor)) {
                return ConnectorState.REJECT;
            }

            // if possible, paint widget preview..
            Optional<Image> dragImage = getImageFromTransferable(transferable);
            if (dragImage.isPresent()) {
                Graphics2D g2 = (Graphics2D) getView().getGraphics();
                Rectangle visRect = getView().getVisibleRect();
                // Repaints the visible area first so the previous preview frame is erased before
                // the new one is drawn.
                getView().paintImmediately(visRect.x, visRect.y, visRect.width, visRect.height);
                // The drop point is local to the target widget. It is converted to scene and then
                // to view coordinates to place the image.
                Point pnt = convertSceneToView(convertLocalToScene(new Point(point)));
                g2.drawImage(dragImage.get(), AffineTransform.getTranslateInstance(pnt.getLocation().getX(), pnt.getLocation().getY()), null);
                // Releases the Graphics obtained from getGraphics().
                g2.dispose();
            }
            return ConnectorState.ACCEPT;
        }

        /**
         * Absent when the preview flavor is missing or cannot be read. Read failures are only
         * logged.
         */
        private Optional<Image> getImageFromTransferable(Transferable tr) {
            if (tr.isDataFlavorSupported(NewWidgetTransferFlavors.FLAVOUR_WIDGET_PREVIEW)) {
                try {
                    return Optional.of((Image) tr.getTransferData(NewWidgetTransferFlavors.FLAVOUR_WIDGET_PREVIEW));
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, ex.getLocalizedMessage(), ex);
                } catch (UnsupportedFlavorException ex) {
                    LOGGER.log(Level.WARNING, ex.getLocalizedMessage(), ex);
                }
            }
            return Optional.absent();
        }

        /**
         * Converts the drop point to scene coordinates and erases the preview. It then inserts
         * directly, or offers a popup when the choice is ambiguous. Read failures are logged, and
         * the scene is always relaid out.
         */
        public void accept(Widget widget, Point point, Transferable transferable) {
            Point scnPoint = widget.convertLocalToScene(point);
            Rectangle visRect = getView().getVisibleRect();
            getView().paintImmediately(visRect.x, visRect.y, visRect.width, visRect.height);
            try {
                if (transferable.isDataFlavorSupported(NewWidgetTransferFlavors.FLAVOUR_FACTORY)) {
                    IJCWidgetFactory factory = (IJCWidgetFactory) transferable.getTransferData(NewWidgetTransferFlavors.FLAVOUR_FACTORY);
                    insertNewWidget(factory, scnPoint);
                } else if (transferable.isDataFlavorSupported(IJCDataTransferFlavors.FLAVOR_DF_FIELD)) {
                    DFField field = (DFField) transferable.getTransferData(IJCDataTransferFlavors.FLAVOR_DF_FIELD);
                    // A field with exactly one suitable factory is inserted right away. Otherwise
                    // the user picks from a popup listing each suitable factory.
                    Collection<IJCWidgetFactory> factories = FuzzyWidgetFactory.getDefault().findSuitableFactory(field);
                    if (factories.size() == 1) {
                        insertNewBoundedWidget(Iterables.getFirst(factories, null), scnPoint, Collections.singletonList(field));
                    } else { // show a popup menu..
                        JPopupMenu popup = new JPopupMenu();
                        for (IJCWidgetFactory factory : factories) {
                            popup.add(createFactoryItem(factory, Collections.singletonList(field), scnPoint));
                        }
                        popup.show(getView(), point.x, point.y);
                    }
                } else if (transferable.isDataFlavorSupported(ExTransferable.multiFlavor)) {
                    MultiTransferObject mto = (MultiTransferObject) transferable.getTransferData(ExTransferable.multiFlavor);
                    final List<DFField> flds = new ArrayList<>();
                    // Nested items that do not carry a field are skipped.
                    for (int i = 0; i < mto.getCount(); i++) {
                        Transferable trans = mto.getTransferableAt(i);
                        if (trans.isDataFlavorSupported(IJCDataTransferFlavors.FLAVOR_DF_FIELD)) {
                            flds.add((DFField) trans.getTransferData(IJCDataTransferFlavors.FLAVOR_DF_FIELD));
                        }
                    }
                    JPopupMenu popup = new JPopupMenu();
                    // Several fields can be bound together to a table or a sheet, or added one by
                    // one with the action below.
                    popup.add(createFactoryItem(new WBTableFactory(), flds, scnPoint));
                    popup.add(createFactoryItem(new WBSheetFactory(), flds, scnPoint));
                    Action act = new AbstractAction(NbBundle.getMessage(this.getClass(), "SceneModel.label.addOneByOne")) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Each field gets the first suitable factory, all at the same scene
                            // point. Fields without a factory are skipped, and a cancelled insert
                            // contributes null.
                            List<DesignerHandle> newHandles = Lists.newArrayList();
                            for (DFField field : flds) {
                                Collection<IJCWidgetFactory> factories = FuzzyWidgetFactory.getDefault().findSuitableFactory(field);
                                IJCWidgetFactory fact = Iterables.getFirst(factories, null);
                                if (fact != null) {
                                    newHandles.add(insertNewBoundedWidget(fact, scnPoint, Collections.singletonList(field)));
                                }
                            }
                            // select first and others attach..
                            getSCInterface().setFocusedDesignerHandle(null);
                            // Each new handle is passed with the flag set that other callers use
                            // as invertSelection, so the handles accumulate after the cleared
                            // selection.
                            for (DesignerHandle dh : newHandles) {
                                getSCInterface().setFocusedDesignerHandle(dh, true);
                            }
                        }
                    };
                    popup.add(new JMenuItem(act));
                    popup.show(getView(), point.x, point.y);
                }
            } catch (UnsupportedFlavorException ex) {
                LOGGER.log(Level.WARNING, ex.getLocalizedMessage(), ex);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ex.getLocalizedMessage(), ex);
            } finally {
                // Runs whether the insert succeeded or a flavor read failed.
                validate();
            }
            // Deferred to a later turn of the event queue, so the palette returns to its select
            // button only after the drop handling has finished.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    getSCInterface().resetToolbarPaletteToSelectButton();
                }
            });
        }
    }

    /**
     * Builds a menu item that inserts a widget bound to the given fields. Its icon comes from the
     * "iconBase" attribute of a config entry named after the factory class with dots replaced by
     * dashes. For example, a.b.C becomes IJC/FormComponents/a-b-C.instance, loaded through the
     * context class loader.
     */
    private JMenuItem createFactoryItem(final IJCWidgetFactory factory, final List<? extends DFField> fields, final Point point) {
        Action act = new AbstractAction(factory.getDisplayName()) {

            @Override
            public void actionPerformed(ActionEvent e) {
                insertNewBoundedWidget(factory, point, fields);
            }
        };
        JMenuItem item = new JMenuItem(act);
        String cls = factory.getClass().getName().replace(".", "-"); // NOI18N
        FileObject fo = FileUtil.getConfigFile(String.format("IJC/FormComponents/%s.instance", cls)); // NOI18N
        String iconBase = (String) fo.getAttribute("iconBase"); // NOI18N
        URL icon = Thread.currentThread().getContextClassLoader().getResource(iconBase);
        item.setIcon(new ImageIcon(icon));
        return item;
    }

    /**
     * Creates a handle with a new GUID bound to the fields. If any field cannot be shared in the
     * current view, the user is asked first. Yes fixes sharing for the whole field list, No
     * inserts without fixing, and Cancel aborts. Returns null when the factory creates nothing or
     * the user cancels.
     */
    public DesignerHandle insertNewBoundedWidget(final IJCWidgetFactory factory, Point point, List<? extends DFField> fields) {
        DFView view = getSCInterface().getView();
        DesignerHandleDescriptor dhd = DesignerHandleDescriptor.of(Utils.createGuid(), factory, view, null, fields);
        IJCWidget.DesignerHandle ijcw = factory.createWidget(dhd);
        if (ijcw == null) {
            return null;
        }
        List<DFField> fldsToFixSharing = new ArrayList<>();
        for (DFField field : fields) {
            if (!IJCCoreUtils.isItemSharable(view, field)) {
                fldsToFixSharing.add(field);
            }
        }
        if (!fldsToFixSharing.isEmpty()) {
            // ask for sharing..
            final DialogDescriptor dd = new DialogDescriptor(
                    NbBundle.getMessage(SceneModel.class, "SceneMode.message.addPrivFld"),
                    NbBundle.getMessage(SceneModel.class, "SceneMode.title.addPrivFld"),
                    true, DialogDescriptor.YES_NO_CANCEL_OPTION, DialogDescriptor.YES_OPTION, null);
            Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
            dlg.setVisible(true);
            // Compared by identity with the option constants that DialogDescriptor returns.
            if (dd.getValue() == DialogDescriptor.YES_OPTION) {
                IJCCoreUtils.fixSharing(view, fields);
            } else if (dd.getValue() == DialogDescriptor.CANCEL_OPTION) {
                return null;
            }
        }
        insertNewWidget(ijcw, point);
        return ijcw;
    }

    /**
     * The factory may ask to rebind the new descriptor, and it is given the fields already bound
     * by every current widget. An absent result, or a factory that creates no widget, inserts
     * nothing.
     */
    public void insertNewWidget(final IJCWidgetFactory factory, Point point) {
        DFView view = getSCInterface().getView();
        Collection<DesignerHandle> currentWidgets = getNodes();
        Optional<DesignerHandleDescriptor> descriptor = factory.askRebind(DesignerHandleDescriptor.of(Utils.createGuid(), factory, view), getBoundFields(currentWidgets));
        if (!descriptor.isPresent()) {
            return;
        }
        DesignerHandle ijcw = factory.createWidget(descriptor.get());
        if (ijcw == null) {
            return;
        }
        insertNewWidget(ijcw, point);
    }

    /**
     * Flattens the bound fields of all widgets, keeping duplicates. The lazy transformed view is
     * copied into an immutable list at this point.
     */
    private List<? extends DFField> getBoundFields(Collection<? extends IJCWidget> widgets) {
        Collection<List<? extends DFField>> fieldsLists = Collections2.transform(widgets, new Function<IJCWidget, List<? extends DFField>>() {

            @Override
            public List<? extends DFField> apply(IJCWidget input) {
                return input.getBoundFields();
            }
        });
        return ImmutableList.copyOf(Iterables.concat(fieldsLists));
    }

    @VisibleForTesting
    public void insertNewWidget(final DesignerHandle ijcw, final Point point) {
        if (ijcw == null) {
            return;
        }
        // register form border policy..
        ijcw.getFormData().setInternalBorderSpacingOn(sceneContainer.isInternalBorderSpacingOn(), false);
        
        Rectangle preferredPlacement = computePlacement(point, ijcw);
        ResolvePlacementSupport positionResolver = new InsertResolvePlacementSupport(ijcw, preferredPlacement, SceneModel.this);
        insertNewWidget(ijcw, positionResolver, true);
    }

    /**
     * addNode runs attachNodeWidget, and then the resolver places the new widget. The first
     * validate computes its bounds so the view can scroll to it. The container is then told about
     * the new handle, optionally focusing it, and a persistence event follows.
     */
    public void insertNewWidget(final DesignerHandle ijcw, ResolvePlacementSupport positionResolver, boolean focusWidget) {
        NodeWidget wid = (NodeWidget) addNode(ijcw);
        positionResolver.setPlacementToWidget(wid);
        validate();
        JComponent view = getView();
        if (view != null && wid.getBounds() != null) {
            view.scrollRectToVisible(convertSceneToView(wid.convertLocalToScene(wid.getBounds())));
        }
        validate();
        getSCInterface().designerHandleAdded(ijcw, focusWidget);
        firePersistenceChangeEvent();
    }

    /**
     * Prefers the size stored in the form data. Otherwise it uses the preferred size of the browse
     * component for containers and of the build-mode renderer for other handles.
     */
    private Dimension getPreferredSize(DesignerHandle ijcw) {
        Dimension dim = ijcw.getFormData().getPreferredSize();
        if (dim == null) {
            if (ijcw instanceof DesignerContainerHandle) {
                dim = ijcw.getBrowseModeComponent().getPreferredSize();
            } else {
                dim = ijcw.getBuildModeRenderer().getPreferredSize();
            }
        }
        return dim;
    }

    /**
     * Example: point (20,30), preferred size 100x50 and border 5 give the rectangle
     * (20,30,110,60).
     */
    private Rectangle computePlacement(Point placement, DesignerHandle ijcw) {
        Dimension dim = getPreferredSize(ijcw);
        return new Rectangle(placement.x, placement.y, dim.width + 2 * borderSize, dim.height + 2 * borderSize);
    }

    /**
     * Clicking the scene background shows the container's design popup. Clicking a widget first
     * adjusts the selection: a selected widget keeps the whole selection, while an unselected one
     * becomes the only selection. Widgets that map to no object show no menu.
     */
    private class PopupMenuImpl implements PopupMenuProvider {

        @Override
        public JPopupMenu getPopupMenu(Widget widget, Point point) {
            if (widget == SceneModel.this) {
                return designScenePopup.getPopupMenu(widget, point);
            }
            Object obj = findObject(widget);
            if (obj != null) {
                Set<?> selectedObjects = getSelectedObjects();
                if (selectedObjects.contains(obj)) {
                    userSelectionSuggested(selectedObjects, false);
                } else {
                    userSelectionSuggested(Collections.singleton(obj), false);
                }
                InstanceContent ic = new InstanceContent();
                IJCWidget firstWidget = null;
                Set<Action> actions = Sets.newHashSet();
                boolean seeded = false;
                // The selection is read again here, after userSelectionSuggested, so the menu is
                // built from the selection just suggested.
                for (Object o : getSelectedObjects()) {
                    if (o instanceof IJCWidget) {
                        ic.add((IJCWidget) o);
                        if (firstWidget == null) {
                            firstWidget = (IJCWidget) o;
                        }
                    }
                    if (o instanceof IJCWidget.ActionsProvider) {
                        // lets choose intersection..
                        if (!seeded) {
                            // Example: one selected widget offers {A, B, C} and another offers {B,
                            // D}, so only B is shown.
                            actions.addAll(((IJCWidget.ActionsProvider) o).getActions());
                            seeded = true;
                        } else {
                            actions.retainAll(((IJCWidget.ActionsProvider) o).getActions());
                        }
                    }
                }
                JPopupMenu menu = new JPopupMenu();
                for (Action action : actions) {
                    if (action instanceof ContextAwareAction) {
                        // Context-aware actions are bound to a leaf node that exposes the first
                        // selected IJCWidget.
                        action = ((ContextAwareAction) action).createContextAwareInstance(Lookups.fixed(createFakeNode(firstWidget)));
                    }
                    JMenuItem mItem = new JMenuItem();
                    Actions.connect(mItem, action, true);
                    menu.add(mItem);
                }
                SystemAction bfa = SystemAction.get(BindFieldToWidgetAction.class);
                if (bfa.isEnabled()) {
                    CommonWidgetsUtils.addActionToMenu(menu, BindFieldToWidgetAction.class);
                }
                // A separator is added only when widget actions or the bind action are already in
                // the menu.
                if (menu.getComponentCount() > 0) {
                    menu.addSeparator();
                }
                CommonWidgetsUtils.addActionToMenu(menu, CopyAction.class);
                CommonWidgetsUtils.addActionToMenu(menu, CutAction.class);
                JMenuItem itm = new JMenuItem(NbBundle.getMessage(SceneModel.class, "SceneModel.Remove_Widget_action"));
                Icon icon = SystemAction.get(DeleteAction.class).getIcon();
                Icon disabledIcon = ImageUtilities.createDisabledIcon(icon);
                itm.setIcon(icon);
                itm.setDisabledIcon(disabledIcon);
                itm.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Deletes all selected objects, treated as DesignerHandles, after the
                        // container asks for confirmation.
                        getSCInterface().askAndDeleteDesignerHandles((Collection<IJCWidget.DesignerHandle>) getSelectedObjects(), null);
                    }
                });
                // Disabled when nothing is selected.
                if (getSelectedObjects().isEmpty()) {
                    itm.setEnabled(false);
                }
                menu.add(itm);
                menu.addSeparator(); // -- Properties
                CommonWidgetsUtils.addActionToMenu(menu, IJCWidgetPropertiesAction.class);
                return menu;
            }
            return null;
        }
    }

    /**
     * A leaf node whose lookup holds just an IJCWidgetCookie returning the given widget, so
     * context-aware actions can find the widget.
     */
    private Node createFakeNode(final IJCWidget widget) {
        Lookup lkp = Lookups.singleton(new IJCWidgetCookie() {

            @Override
            public IJCWidget getWidget() {
                return widget;
            }
        });
        return new AbstractNode(Children.LEAF, lkp);
    }

    /**
     * Created once on first call and reused, so the focus action and any other caller share one
     * provider.
     */
    public CycleFocusProvider getCycleFocus() {
        if (cycleFocus == null) {
            cycleFocus = new CycleFocus();
        }
        return cycleFocus;
    }

    /**
     * In browse mode, only the scene background has a popup. Clicks on widgets get none.
     */
    private class PopupBrowseMenuImpl implements PopupMenuProvider {

        @Override
        public JPopupMenu getPopupMenu(Widget widget, Point point) {
            if (widget == SceneModel.this) {
                return browseScenePopup.getPopupMenu(widget, point);
            }
            return null;
        }
    }

    /**
     * Collects the scene rectangles that a moved or resized widget can align to.
     */
    private final class AlignCollector implements AlignWithWidgetCollector {

        private boolean resize;

        private AlignCollector(boolean res) {
            this.resize = res;
        }

        @Override
        public Collection<Rectangle> getRegions(Widget widget) {
            final Collection<Rectangle> toRet = new ArrayList<Rectangle>();
            for (DesignerHandle w : getNodes()) {
                // During a move, selected widgets travel with the drag, so they are not alignment
                // targets. During a resize they are.
                if (!resize && getSelectedObjects().contains(w)) {
                    continue;
                }
                Widget wid = findWidget(w);
                if (wid == null || wid == widget) {
                    continue;
                }
                toRet.add(wid.convertLocalToScene(wid.getBounds()));
            }
            // An empty rectangle at the origin lets the scene's left and top edges act as
            // alignment lines.
            toRet.add(new Rectangle(0, 0));
            return toRet;
        }
    }

    /**
     * Focus cycling is handed to the container. Returning true marks the key as handled.
     */
    private class CycleFocus implements CycleFocusProvider {

        @Override
        public boolean switchPreviousFocus(Widget w) {
            sceneContainer.getInterface().focusPreviousWidget();
            return true;
        }

        @Override
        public boolean switchNextFocus(Widget w) {
            sceneContainer.getInterface().focusNextWidget();
            return true;
        }
    }

    /**
     * Listeners are kept in registration order, and the same listener can be added more than once.
     */
    public void addPersistenceChangeListener(ChangeListener listener) {
        if (persistenceChangeListeners == null) {
            persistenceChangeListeners = new ArrayList<ChangeListener>();
        }
        persistenceChangeListeners.add(listener);
    }

    public void removePersistenceChangeListener(ChangeListener listener) {
        if (persistenceChangeListeners != null) {
            persistenceChangeListeners.remove(listener);
        }
    }

    /**
     * Notifies listeners synchronously, in order, with one shared event. Nothing happens before
     * the first registration.
     */
    private void firePersistenceChangeEvent() {
        if (persistenceChangeListeners != null) {
            ChangeEvent evt = new ChangeEvent(this);
            for (ChangeListener c : persistenceChangeListeners) {
                c.stateChanged(evt);
            }
        }
    }

    /**
     * Only stored here, and exposed through isPrinting.
     */
    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    public boolean isPrinting() {
        return printing;
    }

    private SceneContainer.SceneContainerInterface getSCInterface() {
        return this.sceneContainer.getInterface();
    }

    private class RejectKeysAction extends WidgetAction.Adapter {

        @Override
        public State keyPressed(Widget widget, WidgetAction.WidgetKeyEvent event) {
            return State.REJECTED;
        }

        @Override
        public State keyTyped(Widget widget, WidgetAction.WidgetKeyEvent event) {
            return State.REJECTED;
        }

        @Override
        public State keyReleased(Widget widget, WidgetAction.WidgetKeyEvent event) {
            return State.REJECTED;
        }
    }

    /**
     * Paints the rubber-band rectangle as an opaque widget filled with translucent blue and given
     * a line border.
     */
    private class MyRectangularSelectDecorator implements RectangularSelectDecorator {

        @Override
        public Widget createSelectionWidget() {
            Widget widget = new Widget(SceneModel.this);
            widget.setOpaque(true);
            widget.setBackground(RECTANGULAR_SELECTION_COLOR);
            widget.setBorder(BorderFactory.createLineBorder());
            return widget;
        }
    }

    /**
     * Never aims, always allows selection, and changes nothing when selecting.
     */
    private static class DummySelectProvider implements SelectProvider {

        @Override
        public boolean isAimingAllowed(Widget widget, Point point, boolean invertSelection) {
            return false;
        }

        @Override
        public boolean isSelectionAllowed(Widget widget, Point point, boolean invertSelection) {
            return true;
        }

        @Override
        public void select(Widget widget, Point point, boolean invertSelection) {
        }
    }

    /**
     * Ctrl+PageUp and Ctrl+PageDown jump to the first and last row. The arrow keys and plain
     * PageUp and PageDown step one row. The Ctrl checks come first because the plain page-key
     * branches would otherwise catch them.
     */
    private static class ActionsAction extends WidgetAction.Adapter {

        @Override
        public State keyPressed(Widget widget, WidgetKeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_PAGE_UP && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                SystemAction.findObject(GotoFirstRowAction.class).performAction();
                return State.CONSUMED;
            } else if (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN && (event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                SystemAction.findObject(GotoLastRowAction.class).performAction();
                return State.CONSUMED;
            } else if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                SystemAction.findObject(GotoPrevRowAction.class).performAction();
                return State.CONSUMED;
            } else if (event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT || event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                SystemAction.findObject(GotoNextRowAction.class).performAction();
                return State.CONSUMED;
            }
            return State.REJECTED;
        }
    }

    /**
     * Selects the clicked widget's handle through the container. A plain click on a widget that is
     * already selected is refused, which leaves the current multi-selection intact. Widgets that
     * map to no object cannot be selected.
     */
    private class ObjectSelectProvider implements SelectProvider {

        @Override
        public boolean isAimingAllowed(Widget widget, Point localLocation, boolean invertSelection) {
            return false;
        }

        @Override
        public boolean isSelectionAllowed(Widget widget, Point localLocation, boolean invertSelection) {
            Object widgetObject = findObject(widget);
            if (widgetObject == null) {
                return false;
            }
            SceneModel scene = (SceneModel) widget.getScene();
            for (Object o : scene.getSelectedObjects()) {
                Widget w = scene.findWidget(o);
                if (widget.equals(w) && !invertSelection) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void select(Widget widget, Point localLocation, boolean invertSelection) {
            Object object = findObject(widget);
            // A widget that does not map to a DesignerHandle passes null on to the container.
            DesignerHandle designHandle = object instanceof DesignerHandle ? (DesignerHandle) object : null;
            getSCInterface().setFocusedDesignerHandle(designHandle, invertSelection);
        }
    }

    /**
     * Active only while the palette has a factory chosen. A click then inserts a new widget from
     * that factory at the click's scene point.
     */
    private class ToolbarButtonSelectProvider implements SelectProvider {

        @Override
        public boolean isAimingAllowed(Widget widget, Point point, boolean invertSelection) {
            return true;
        }

        @Override
        public boolean isSelectionAllowed(Widget widget, Point point, boolean invertSelection) {
            return getSCInterface().getActiveFactory() != null;
        }

        @Override
        public void select(Widget widget, Point point, boolean invertSelection) {
            IJCWidgetFactory activeFactory = getSCInterface().getActiveFactory();
            if (activeFactory == null) {
                return;
            }
            // Without the invert flag, the palette goes back to its select button. With the flag
            // set, the chosen factory stays active for further inserts.
            if (!invertSelection) {
                getSCInterface().resetToolbarPaletteToSelectButton();
            }
            insertNewWidget(activeFactory, widget.convertLocalToScene(point));
        }
    }
}
