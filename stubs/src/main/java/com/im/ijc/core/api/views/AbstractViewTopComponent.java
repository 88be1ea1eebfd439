// Stand-in for the host application's API (not part of this module): base window of a view (toolbar, modes, save, undo, selection nodes).
package com.im.ijc.core.api.views;

import com.chemaxon.ijc.form.api.View;
import com.im.commons.Pair;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFLock;
import com.im.commons.progress.EnvUtils;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.data.ViewDataProvider;
import com.im.df.api.support.DFUndoManager;
import com.im.df.api.support.DFUndoRedoException;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.actions.GotoFirstRowAction;
import com.im.ijc.core.api.actions.GotoLastRowAction;
import com.im.ijc.core.api.actions.GotoNextRowAction;
import com.im.ijc.core.api.actions.GotoPrevRowAction;
import com.im.ijc.core.api.actions.IJCWidgetPropertiesAction;
import com.im.ijc.core.api.datatransfer.IJCDataTransferFlavors;
import com.im.ijc.core.api.datatransfer.IJCWidgetTransferObject;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.Scriptable;
import com.im.ijc.scripting.api.ScriptablesProvider;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;

import org.openide.awt.Actions;
import org.openide.awt.Toolbar;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

public abstract class AbstractViewTopComponent extends TopComponent {

    /** How doPrint should print. */
    public enum PrintType {
        PRINT, PREVIEW
    }

    private static final Logger LOG = Logger.getLogger(AbstractViewTopComponent.class.getName());
    /** Initialized views not closed yet, oldest first (weak: a never opened one may just vanish). */
    private static final List<WeakReference<AbstractViewTopComponent>> FORMS = new ArrayList<>();

    /** Holds the selected widgets' nodes, so the copy, cut and paste actions of ExplorerUtils work on them. */
    protected ExplorerManager fakeExplorerManager;

    private final Children.Array selectionChildren = new Children.Array();
    private final ScriptablesProvider scriptablesProvider = () -> { };
    private final ViewDataProvider dataProvider = () -> getResultSet() == null ? null : getResultSet().getRootVertexState();
    private final Map<String, String> scriptHooks = new LinkedHashMap<>();
    /** Widgets the running cut action cut; they leave the view together once it ends. */
    private final List<IJCWidget.DesignerHandle> cutWidgets = new ArrayList<>();
    private final ChangeListener undoListener = e -> SwingUtilities.invokeLater(this::updateUndoButtons);
    private boolean saving;
    /** A store of the view's configuration by anyone but this window's own save is shown at once. */
    private final ChangeListener configurationListener = e -> {
        if (!saving) {
            SwingUtilities.invokeLater(this::reloadView);
        }
    };
    private DFView view;
    private DFResultSet resultSet;
    private ViewMode mode;
    private Toolbar toolbar;
    private CFClassifier classifier = new CFClassifier();
    private boolean modified;
    private String script = "";
    private boolean settingCode;
    private JTextArea codeArea;
    private JComponent codeComponent;
    private JButton saveButton;
    private JButton undoButton;
    private JButton redoButton;

    protected AbstractViewTopComponent() {
        setLayout(new BorderLayout());
        fakeExplorerManager = new ExplorerManager();
        fakeExplorerManager.setRootContext(new SelectionNode(selectionChildren, null));
        ActionMap map = getActionMap();
        map.put(DefaultEditorKit.copyAction, ExplorerUtils.actionCopy(fakeExplorerManager));
        map.put(DefaultEditorKit.cutAction, ExplorerUtils.actionCut(fakeExplorerManager));
        map.put(DefaultEditorKit.pasteAction, ExplorerUtils.actionPaste(fakeExplorerManager));
        map.put("delete", ExplorerUtils.actionDelete(fakeExplorerManager, true));
    }

    /**
     * Standalone there is no window system that activates a view window when it is clicked, so
     * the window does it itself: the global actions act on the activated one.
     */
    private final AWTEventListener activateOnPress = event -> {
        if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getSource() instanceof Component
                && SwingUtilities.isDescendingFrom((Component) event.getSource(), this)
                && TopComponent.getRegistry().getActivated() != this) {
            requestActive();
        }
    };

    /** The explorer's copy, cut and paste actions work only while the window is activated. */
    @Override
    protected void componentActivated() {
        super.componentActivated();
        ExplorerUtils.activateActions(fakeExplorerManager, true);
    }

    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        ExplorerUtils.activateActions(fakeExplorerManager, false);
    }

    @Override
    protected void componentOpened() {
        super.componentOpened();
        Toolkit.getDefaultToolkit().addAWTEventListener(activateOnPress, AWTEvent.MOUSE_EVENT_MASK);
        if (view != null) {
            view.getItemContent().addChangeListener(configurationListener);
        }
    }

    /**
     * The most recently activated view window showing the view, else the most recently
     * initialized one not closed yet, else null.
     */
    public static AbstractViewTopComponent findForm(DFView view) {
        TopComponent active = TopComponent.getRegistry().getActivated();
        if (active instanceof AbstractViewTopComponent && Objects.equals(view, ((AbstractViewTopComponent) active).getView())) {
            return (AbstractViewTopComponent) active;
        }
        synchronized (FORMS) {
            for (int i = FORMS.size() - 1; i >= 0; i--) {
                AbstractViewTopComponent tc = FORMS.get(i).get();
                if (tc != null && Objects.equals(view, tc.getView())) {
                    return tc;
                }
            }
        }
        return null;
    }

    public static void addActionToPopup(JPopupMenu menu, Class<? extends SystemAction> actionClass) {
        SystemAction action = SystemAction.get(actionClass);
        menu.add(action instanceof Presenter.Popup ? ((Presenter.Popup) action).getPopupPresenter() : new JMenuItem(action));
    }

    public static boolean isDefaultSnapToEdge() {
        return true;
    }

    public DFView getView() {
        return view;
    }

    public DFResultSet getResultSet() {
        return resultSet;
    }

    protected DFSchema getSchema() {
        return view == null ? null : view.getDataTree().getSchema();
    }

    public ViewMode getMode() {
        return mode;
    }

    public CFClassifier getClassifier() {
        return classifier;
    }

    public void setClassifier(CFClassifier classifier) {
        this.classifier = classifier;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Makes the toolbar, reads the view's configuration (empty: a new view), lets the subclass
     * build the view and, when it chose no mode itself, starts in DESIGN (new) or BROWSE.
     */
    protected void startUIInitialization(DFView view, DFResultSet resultSet) {
        this.view = view;
        this.resultSet = resultSet;
        setName(view.getName());
        setDisplayName(view.getName());
        register(this);
        if (toolbar == null) {
            toolbar = new Toolbar("viewToolbar", false);
            add(toolbar, BorderLayout.NORTH);
            DFUndoManager<?> undoManager = getUndoManager();
            if (undoManager != null) {
                undoManager.addChangeListener(undoListener);
            }
        }
        View model = null;
        String config = view.getItemContent().getConfiguration();
        if (config != null && !config.trim().isEmpty()) {
            try {
                model = loadView(config);
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Cannot read the configuration of view " + view.getName(), ex);
            }
        }
        initializeView(model);
        if (mode == null) {
            switchToMode(model == null ? ViewMode.DESIGN : ViewMode.BROWSE);
        }
    }

    /**
     * Shows the view's stored configuration again through the path that opened the window, in
     * the mode it was in; the window's unsaved changes give way to it.
     */
    private void reloadView() {
        if (view == null || !isOpened()) {
            return;
        }
        ViewMode previous = mode;
        setModified(false);
        startUIInitialization(view, resultSet);
        switchToMode(previous);
    }

    private static void register(AbstractViewTopComponent tc) {
        synchronized (FORMS) {
            unregister(tc);
            FORMS.add(new WeakReference<>(tc));
        }
    }

    private static void unregister(AbstractViewTopComponent tc) {
        synchronized (FORMS) {
            for (Iterator<WeakReference<AbstractViewTopComponent>> it = FORMS.iterator(); it.hasNext();) {
                AbstractViewTopComponent other = it.next().get();
                if (other == null || other == tc) {
                    it.remove();
                }
            }
        }
    }

    public void switchToMode(ViewMode mode) {
        this.mode = mode;
        if (toolbar != null) {
            clearToolbar();
            fillToolbar(toolbar, mode);
        }
    }

    public ViewMode[] getSupportedModes() {
        return new ViewMode[]{ViewMode.DESIGN, ViewMode.QUERY, ViewMode.BROWSE};
    }

    protected View loadView(String settings) throws IOException {
        return null;
    }

    protected View getViewModel() {
        return null;
    }

    protected void initializeView(View view) {
    }

    protected void restoreView(View view) {
    }

    protected void setBestInitialMode(DFResultSet.VertexState vertexState) {
        switchToMode(ViewMode.BROWSE);
    }

    /** Activates the widgets already in the view with the view's data provider. */
    protected void startViewDataProvider() {
        for (IJCWidget widget : getIJCWidgets()) {
            activateWidget(widget);
        }
    }

    /** Gives a (newly added) widget the view's data provider: the result set's root vertex state. */
    protected void activateWidget(IJCWidget widget) {
        if (widget instanceof IJCWidget.DesignerHandle) {
            ((IJCWidget.DesignerHandle) widget).activate(dataProvider);
        }
    }

    protected void markAsModified() {
        setModified(true);
    }

    private void setModified(boolean modified) {
        this.modified = modified;
        if (saveButton != null) {
            saveButton.setEnabled(modified);
        }
        if (view != null) {
            setDisplayName(modified ? view.getName() + " *" : view.getName());
        }
    }

    /** Writes the view model into the view's configuration, under the view's lock. */
    public void save() {
        View model = getViewModel();
        if (view == null || model == null) {
            return;
        }
        DFLock lock = null;
        DFEnvironmentRW env = null;
        try {
            lock = DIFUtilities.getLockable(view).obtainLock("Save view");
            env = EnvUtils.createDefaultEnvironmentRW(lock, "Save view", false);
            saving = true;
            view.getItemContent().setConfiguration(model.toXml(), env);
            setModified(false);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Cannot save view " + view.getName(), ex);
        } finally {
            saving = false;
            if (env != null) {
                env.getFeedback().finish();
            }
            if (lock != null) {
                lock.release();
            }
        }
    }

    protected DFUndoManager getUndoManager() {
        return null;
    }

    private void undoOrRedo(boolean undo) {
        DFUndoManager<?> undoManager = getUndoManager();
        if (undoManager == null) {
            return;
        }
        try {
            if (undo && undoManager.canUndo()) {
                undoManager.undo();
                markAsModified();
            } else if (!undo && undoManager.canRedo()) {
                undoManager.redo();
                markAsModified();
            }
        } catch (DFUndoRedoException ex) {
            LOG.log(Level.WARNING, undo ? "Undo failed" : "Redo failed", ex);
        }
        updateUndoButtons();
    }

    private void updateUndoButtons() {
        DFUndoManager<?> undoManager = getUndoManager();
        if (undoButton != null) {
            undoButton.setEnabled(undoManager != null && undoManager.canUndo());
            redoButton.setEnabled(undoManager != null && undoManager.canRedo());
        }
    }

    protected void doPrint(PrintType printType) {
    }

    // ---- toolbar

    /** Empties the toolbar and puts back the buttons every mode has: save, undo, redo, print. */
    protected void clearToolbar() {
        if (toolbar == null) {
            return;
        }
        toolbar.removeAll();
        saveButton = addButton("Save", () -> save());
        saveButton.setEnabled(modified);
        undoButton = addButton("Undo", () -> undoOrRedo(true));
        redoButton = addButton("Redo", () -> undoOrRedo(false));
        updateUndoButtons();
        addButton("Print", () -> doPrint(PrintType.PRINT));
        toolbar.addSeparator();
        toolbar.revalidate();
        toolbar.repaint();
    }

    private JButton addButton(String text, Runnable run) {
        JButton button = new JButton(text);
        button.setFocusable(false);
        button.addActionListener(e -> run.run());
        toolbar.add(button);
        return button;
    }

    protected void fillToolbar(Toolbar toolbar, ViewMode mode) {
        clearToolbar();
        addToolbarModeSwitcher(toolbar);
    }

    /** One toggle per supported mode; the switch runs after the click, as it rebuilds the toolbar. */
    protected void addToolbarModeSwitcher(Toolbar toolbar) {
        ButtonGroup group = new ButtonGroup();
        for (ViewMode m : getSupportedModes()) {
            String name = m.name().charAt(0) + m.name().substring(1).toLowerCase();
            JToggleButton button = new JToggleButton(name, m == mode);
            button.setFocusable(false);
            button.addActionListener(e -> SwingUtilities.invokeLater(() -> switchToMode(m)));
            group.add(button);
            toolbar.add(button);
        }
        toolbar.addSeparator();
    }

    protected void addToolbarFieldsActions(Toolbar toolbar, boolean flag) {
        // the stand-in has no field editing actions
    }

    protected void addToolbarWidgetPropsAction(Toolbar toolbar, boolean flag) {
        addActionToToolbar(toolbar, IJCWidgetPropertiesAction.class);
    }

    protected void addToolbarRowsActions(Toolbar toolbar, boolean flag) {
        addActionToToolbar(toolbar, GotoFirstRowAction.class);
        addActionToToolbar(toolbar, GotoPrevRowAction.class);
        addActionToToolbar(toolbar, GotoNextRowAction.class);
        addActionToToolbar(toolbar, GotoLastRowAction.class);
    }

    protected void addSearchByValueAction(Toolbar toolbar, boolean flag) {
    }

    protected void addQueryActions(Toolbar toolbar, boolean flag) {
    }

    protected void addToolbarOpenWithDisconnectedAction(Toolbar toolbar) {
    }

    protected void addActionToToolbar(Toolbar toolbar, Class<? extends SystemAction> actionClass) {
        toolbar.add(prepare(new JButton(), SystemAction.get(actionClass)));
    }

    /** A toggle button when the action carries a selected state. */
    protected void addActionToToolbar(Toolbar toolbar, Action action, boolean flag) {
        AbstractButton button = action.getValue(Action.SELECTED_KEY) != null ? new JToggleButton() : new JButton();
        toolbar.add(prepare(button, action));
    }

    private static AbstractButton prepare(AbstractButton button, Action action) {
        button.setAction(action);
        button.setFocusable(false);
        Object name = action.getValue(Action.NAME);
        String text = name == null ? null : Actions.cutAmpersand(name.toString());
        if (action.getValue(Action.SMALL_ICON) != null) {
            button.setHideActionText(true);
            button.setToolTipText(text);
        } else {
            button.setText(text);
        }
        return button;
    }

    // ---- widgets and selection

    public IJCWidget getFocusedWidget() {
        return null;
    }

    protected Collection<? extends IJCWidget> getIJCWidgets() {
        return Collections.emptyList();
    }

    public Collection<? extends IJCWidget> getSelectedIJCWidgets() {
        return Collections.emptyList();
    }

    public WidgetContainer getWidgetContainer() {
        return null;
    }

    public void cancelEdit() {
    }

    /** Takes the widgets off the view without asking, as one undoable deletion (views with widgets do it). */
    public void deleteWidgets(Collection<IJCWidget.DesignerHandle> widgets) {
    }

    /** The cut action cuts node by node, so the widgets are deleted together after it. */
    private void cut(IJCWidget.DesignerHandle widget) {
        if (cutWidgets.isEmpty()) {
            SwingUtilities.invokeLater(() -> {
                List<IJCWidget.DesignerHandle> widgets = new ArrayList<>(cutWidgets);
                cutWidgets.clear();
                deleteWidgets(widgets);
            });
        }
        cutWidgets.add(widget);
    }

    protected void createPasteTypes(Transferable transferable, List<PasteType> pasteTypes) {
    }

    protected InstanceContent createWidgetLookupContent(Node previousNode, IJCWidget widget) {
        InstanceContent content = new InstanceContent();
        content.add(widget);
        return content;
    }

    /** The selected widgets become the activated nodes and the explorer selection (for copy and cut). */
    protected void updateActivatedNodes() {
        Node[] previous = getActivatedNodes();
        List<Node> nodes = new ArrayList<>();
        for (IJCWidget widget : getSelectedIJCWidgets()) {
            nodes.add(new SelectionNode(Children.LEAF, createWidgetLookupContent(findNode(previous, widget), widget)));
        }
        Node[] array = nodes.toArray(new Node[0]);
        selectionChildren.remove(selectionChildren.getNodes());
        selectionChildren.add(array);
        selectionChildren.getNodes(true);
        try {
            fakeExplorerManager.setSelectedNodes(array);
        } catch (PropertyVetoException | IllegalArgumentException ex) {
            LOG.log(Level.FINE, "Cannot select widget nodes", ex);
        }
        setActivatedNodes(array);
    }

    private static Node findNode(Node[] nodes, IJCWidget widget) {
        if (nodes != null) {
            for (Node node : nodes) {
                if (node.getLookup().lookupAll(IJCWidget.class).contains(widget)) {
                    return node;
                }
            }
        }
        return null;
    }

    /** Root and widget nodes: paste asks createPasteTypes; a widget node copies its visual handle, and in DESIGN a cut also deletes its widget. */
    private class SelectionNode extends AbstractNode {

        SelectionNode(Children children, InstanceContent content) {
            super(children, content == null ? null : new AbstractLookup(content));
        }

        @Override
        protected void createPasteTypes(Transferable t, List<PasteType> types) {
            AbstractViewTopComponent.this.createPasteTypes(t, types);
        }

        @Override
        public boolean canCopy() {
            return getLookup().lookup(VisualWidgetHandle.class) != null;
        }

        @Override
        public boolean canCut() {
            return canCopy() && getMode() == ViewMode.DESIGN;
        }

        @Override
        public Transferable clipboardCopy() throws IOException {
            final VisualWidgetHandle handle = getLookup().lookup(VisualWidgetHandle.class);
            if (handle == null) {
                return super.clipboardCopy();
            }
            return new ExTransferable.Single(IJCDataTransferFlavors.FLAVOR_WIDGET) {
                @Override
                protected Object getData() {
                    return new IJCWidgetTransferObject() {
                        @Override
                        public VisualWidgetHandle getWidget() {
                            return handle;
                        }
                    };
                }
            };
        }

        @Override
        public Transferable clipboardCut() throws IOException {
            Transferable copy = clipboardCopy();
            cut(getLookup().lookup(VisualWidgetHandle.class).getWidget());
            return copy;
        }
    }

    // ---- scripting

    protected ScriptablesProvider getScriptablesProvider() {
        return scriptablesProvider;
    }

    protected Scriptable getPreferredScriptable() {
        return null;
    }

    /** The view's named hooks, plus its main script as the hook with the empty name. */
    protected Iterable<ScriptHook> getScriptHooks(View view) {
        List<ScriptHook> hooks = new ArrayList<>();
        if (view instanceof com.chemaxon.ijc.form.api.Form) {
            com.chemaxon.ijc.form.api.Form form = (com.chemaxon.ijc.form.api.Form) view;
            if (form.getScriptHooks() != null) {
                for (Map.Entry<String, String> e : form.getScriptHooks().entrySet()) {
                    hooks.add(new Hook(e.getKey(), e.getValue()));
                }
            }
            hooks.add(new Hook("", form.getScript()));
        }
        return hooks;
    }

    protected void initScripting(Iterable<ScriptHook> hooks) {
        scriptHooks.clear();
        for (ScriptHook hook : hooks) {
            if (hook.getName().isEmpty()) {
                script = hook.getCode() == null ? "" : hook.getCode();
            } else {
                scriptHooks.put(hook.getName(), hook.getCode());
            }
        }
        if (codeArea != null) {
            settingCode = true;
            codeArea.setText(script);
            settingCode = false;
        }
    }

    protected Pair<Map<String, String>, String> getScriptHooksToSave() {
        Map<String, String> hooks = new LinkedHashMap<>(scriptHooks);
        return Pair.of(hooks, script);
    }

    /** A text area over the view's main script. */
    protected JComponent getCodeMainComponent() {
        if (codeComponent == null) {
            codeArea = new JTextArea(script);
            codeArea.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                }

                private void changed() {
                    if (!settingCode && !codeArea.getText().equals(script)) {
                        script = codeArea.getText();
                        markAsModified();
                    }
                }
            });
            codeComponent = new JScrollPane(codeArea);
        }
        return codeComponent;
    }

    private static final class Hook implements ScriptHook {

        private final String name;
        private final String code;

        Hook(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getCode() {
            return code;
        }
    }

    // ---- window life cycle

    /** A view window belongs to its view; the window system does not store it. */
    @Override
    public int getPersistenceType() {
        return PERSISTENCE_NEVER;
    }

    @Override
    protected void componentShowing() {
        super.componentShowing();
        componentShowingImpl();
    }

    protected void componentShowingImpl() {
    }

    @Override
    protected void componentClosed() {
        super.componentClosed();
        Toolkit.getDefaultToolkit().removeAWTEventListener(activateOnPress);
        if (view != null) {
            view.getItemContent().removeChangeListener(configurationListener);
        }
        unregister(this);
    }

    protected boolean isClosingInProgress() {
        return false;
    }
}
