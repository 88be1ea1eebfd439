/*
 * Hosts a form made of widget handles in one scene container and switches it among design, query,
 * browse and (when script editing is allowed) code modes. Focus and selection live in
 * focusedDesignerHandle and selectedDesignerHandles; every change is pushed down to the scene
 * container hierarchy and then updateSelection recomputes the current data-tree vertex and the
 * activated nodes. Widget add, delete, move and resize notifications become named events on
 * undoRedoPcs, which the UndoRedoPropertyChangeListener attached on first show records.
 * initializeView builds a fresh scene container and loadState restores the form and picks the
 * starting mode, while getViewModel writes the scene back into a Form. In query and browse modes a
 * Toolkit-wide mouse listener routes presses to checkEvent, which turns clicks into focus and
 * selection changes.
 */
package com.im.ijc.formview;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.chemaxon.ijc.form.api.Form;
import com.chemaxon.ijc.form.api.FormLayout;
import com.chemaxon.ijc.form.api.View;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.im.commons.Pair;
import com.im.commons.Triplet;
import com.im.commons.progress.BackgroundRunner;
import com.im.commons.progress.UIBackgroundRunnerRW;
import com.im.commons.ui.Colors;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.capabilities.DFSharedObjectOwnerCapability;
import com.im.df.api.ddl.DFDataTree.Vertex;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.dml.DFResultSet.VertexState;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.DFUndoManager;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.actions.DeleteSelectedDataAction;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.DesignModeCookie;
import com.im.ijc.core.api.views.FormViewSingleWidgetPrintLayout;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.IJCWidget.DesignerHandle;
import com.im.ijc.core.api.views.IJCWidget.Queryable;
import com.im.ijc.core.api.views.IJCWidgetFactory;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.formview.actions.AlignBottomAction;
import com.im.ijc.formview.actions.AlignLeftAction;
import com.im.ijc.formview.actions.AlignRightAction;
import com.im.ijc.formview.actions.AlignTopAction;
import com.im.ijc.formview.actions.SnapToEdgeToggleAction;
import com.im.ijc.formview.palette.WidgetsPaletteSupport;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.ui.SceneModel;
import com.im.ijc.jrprinting.JRViewPrinter;
import com.im.ijc.scripting.api.ScriptHook;
import com.im.ijc.scripting.api.Scriptable;
import com.im.ijc.widgets.table.AbstractTableWidget;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

import org.netbeans.api.visual.widget.Widget;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.actions.DeleteAction;
import org.openide.actions.PasteAction;
import org.openide.awt.Toolbar;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * A top component to host form widgets.
 */
public class FormViewTopComponent extends AbstractViewTopComponent implements SceneContainer.SceneContainerInterface {
	private static final Logger LOGGER = Logger.getLogger(FormViewTopComponent.class.getName());
	private static final String PREFERRED_ID = "FormView2";
	/**
	 * Set only while initializeView runs loadState and cleared in its finally block, so
	 * getLocalRestoringFormView returns null outside a restore.
	 */
	private static final ThreadLocal<FormViewTopComponent> LOCAL = new ThreadLocal<>();
	/**
	 * Offered through getLookup only while the view is in design mode.
	 */
	private final DesignModeCookie dmc = new DesignModeCookie();

	/**
	 * Used for restoring views in {@code restoreView} to restore state in {@link #initializeView(View)}
	 * @return current local restoring {@link FormViewTopComponent}
	 */
	public static FormViewTopComponent getLocalRestoringFormView() {
		return LOCAL.get();
	}

	/**
	 * Static, so it is shared by every open form; when false, deleted handles are still suspended
	 * but no DELETE_WIDGET event reaches the undo listener.
	 */
	private static volatile boolean createUndo = true;
	/**
	 * True only inside restoreView, so markFormAsModified ignores the changes the restore itself
	 * causes.
	 */
	private volatile boolean ignoreChanges;
	private SceneContainer sceneContainer;
	private DesignerHandle focusedDesignerHandle;
	/**
	 * Insertion-ordered, so setSelectedDesignerHandles can take the earliest still-selected handle
	 * as the new focus.
	 */
	private final Set<DesignerHandle> selectedDesignerHandles = Sets.newLinkedHashSet();
	private AWTEventListener awtListener;
	/**
	 * Tracks whether awtListener is registered with the Toolkit, so start and stop stay paired and
	 * the listener is never added twice.
	 */
	private boolean attachedAWT;
	@GuardedBy("EDT")
	private Vertex currentVertex;
	private boolean initializing = false;
	/**
	 * Records a modification made during initialization when the view has no shared-object owner
	 * capability; switchToMode(DESIGN) replays it through markFormAsModified.
	 */
	private boolean modifiedWhileInit = false;
	private FormLayout formLayout;
	private final FormDesignerUndoManager undoManager = new FormDesignerUndoManager();
	private final PropertyChangeSupport undoRedoPcs = new PropertyChangeSupport(this);
	private PropertyChangeListener undoRedoPcl;
	/**
	 * Handles removed from the scene are only suspended here and are released in componentClosed.
	 */
	private final Collection<DesignerHandle> deletedWidgets = new HashSet<DesignerHandle>();

    public ViewMode[] getSupportedModes() {
	    // CODE is offered only when the access controls allow creating or editing scripts for this
	    // schema.
	    return AccessControls.canCreateOrEditScripts(getSchema()) ?
			    new ViewMode[] {ViewMode.DESIGN, ViewMode.QUERY, ViewMode.BROWSE, ViewMode.CODE} :
			    new ViewMode[] {ViewMode.DESIGN, ViewMode.QUERY, ViewMode.BROWSE};
    }

    public SceneContainer.SceneContainerInterface getSceneContainerInterface() {
		return this;
	}

	@Override
	public DesignerHandle getFocusedDesignerHandle() {
		return focusedDesignerHandle;
	}

	public Set<DesignerHandle> getSelectedDesignerHandles() {
		// A read-only live view, so it reflects later selection changes; callers that iterate
		// while the selection may change copy it first, as the design-mode delete action does.
		return Collections.unmodifiableSet(selectedDesignerHandles);
	}

	@Override
	public void designerHandleAdded(DesignerHandle handle, boolean focusWidget) {
		// The handle is activated and the scripting side notified before focus moves to it, and
		// the ADD_WIDGET event carries the handle as its new value.
		activateWidget(handle);
		getScriptablesProvider().fireDesignerHandlesChanged();
		if(focusWidget) {
			setFocusedDesignerHandle(handle, false);
		}
		undoRedoPcs.firePropertyChange(UndoRedoPropertyChangeListener.Event.ADD_WIDGET.name(), null, handle);
	}

	void designerHandlesAdded(Collection<DesignerHandle> ijcWidgets) {
		// The first handle replaces the selection and each later one is added. In design mode,
		// adding A, B and C leaves all three selected and C focused. The form is marked modified,
		// but no undo event is fired here.
		boolean addToSelection = false;
		for (DesignerHandle ijcWidget : ijcWidgets) {
			activateWidget(ijcWidget);
			setFocusedDesignerHandle(ijcWidget, addToSelection);
			addToSelection = true;
		}
		getScriptablesProvider().fireDesignerHandlesChanged();
		markFormAsModified();
	}

	static void setCreateUndo(boolean value) {
		createUndo = value;
	}

	@Override
	public void designerHandlesDeleted(Collection<Triplet<DesignerHandle, AbstractWidget, SceneContainer>> triplets) {
		// Handles are suspended rather than released, and each triplet (handle, model widget,
		// scene container) is passed as the DELETE_WIDGET event's old value.
		for (Triplet<DesignerHandle, AbstractWidget, SceneContainer> triplet : triplets) {
			DesignerHandle widget = triplet.first();
			widget.suspend();
			deletedWidgets.add(widget);
		}
		getScriptablesProvider().fireDesignerHandlesChanged();
		if(createUndo) {
			undoRedoPcs.firePropertyChange(UndoRedoPropertyChangeListener.Event.DELETE_WIDGET.name(), triplets, null);
		}
	}

	@Override
	public void designerHandlesMoved(Map<String, Triplet<Widget, Point, Point>> widgets) {
		// The whole map, keyed by widget id, is passed as the MOVE_WIDGET event's new value.
		undoRedoPcs.firePropertyChange(UndoRedoPropertyChangeListener.Event.MOVE_WIDGET.name(), null, widgets);
	}

	@Override
	public void designerHandleResized(Widget widget, String widgetId, Point oldPosition, Rectangle oldSize, Point newPosition, Rectangle newSize) {
		// Old value is the (widget, id) pair; new value pairs the old position and size with the
		// new position and size.
		undoRedoPcs.firePropertyChange(UndoRedoPropertyChangeListener.Event.RESIZE_WIDGET.name(), Pair.of(widget, widgetId), Pair.of(Pair.of(oldPosition, oldSize), Pair.of(newPosition, newSize)));
	}

	@Override
	public void setFocusedDesignerHandle(DesignerHandle designerHandle, boolean addToSelection) {
		// Read up front because it is needed only by the table check below, which keeps a table's
		// selection when the press lands inside its browse component.
		Point mouse = MouseInfo.getPointerInfo().getLocation();
		boolean isDesign = getMode() == ViewMode.DESIGN;
		// A handle is accepted in design mode, or in other modes only when it is focusable. With
		// addToSelection the handle's selected state toggles; without it the selection becomes
		// just this handle.
		if(designerHandle != null && (isDesign || designerHandle.isFocusable())) {
			if (addToSelection) {
				focusedDesignerHandle = designerHandle;
				if (selectedDesignerHandles.contains(focusedDesignerHandle)) {
					if (designerHandle instanceof AbstractTableWidget) {
						AbstractTableWidget tableWidget = (AbstractTableWidget) designerHandle;
						JComponent table = tableWidget.getBrowseModeComponent();
						Rectangle rect = new Rectangle(table.getLocationOnScreen(), table.getSize());
						// Here the method returns before the scene and updateSelection are
						// refreshed, leaving the table selected.
						if (rect.contains(mouse)) {
							// mouse is over table - do not deselect for now
							return;
						}
					}
					selectedDesignerHandles.remove(focusedDesignerHandle);
				} else {
					selectedDesignerHandles.add(focusedDesignerHandle);
				}
			} else {
				focusedDesignerHandle = designerHandle;
				selectedDesignerHandles.clear();
				selectedDesignerHandles.add(focusedDesignerHandle);
			}
		}
		// Focus and selection are cleared for a null handle, or outside design mode for a
		// non-focusable handle without addToSelection. A non-focusable handle with addToSelection
		// outside design mode changes nothing.
		if(designerHandle == null || !isDesign && !addToSelection && !designerHandle.isFocusable()) {
			focusedDesignerHandle = null;
			selectedDesignerHandles.clear();
		}
		// The scene container is null before initializeView and after componentClosed; then only
		// the local fields change.
		if(sceneContainer != null) {
			sceneContainer.updateFocusedDesignerHandleInHierarchy(focusedDesignerHandle);
			sceneContainer.updateSelectedDesignerHandleInHierarchy(selectedDesignerHandles);
		}
		updateSelection();
	}

	@Override
    public void setFocusedDesignerHandle(DesignerHandle designerHandle) {
		// A no-op for the handle already focused or for a non-focusable one. Unlike the
		// two-argument variant, it changes the selection only when focus is cleared to null.
		if(focusedDesignerHandle == designerHandle || designerHandle != null && !designerHandle.isFocusable()) {
			return;
		}
		focusedDesignerHandle = designerHandle;
		if (focusedDesignerHandle == null) {
			selectedDesignerHandles.clear();
		}
		if(sceneContainer != null) {
			sceneContainer.updateFocusedDesignerHandleInHierarchy(focusedDesignerHandle);
			sceneContainer.updateSelectedDesignerHandleInHierarchy(selectedDesignerHandles);
		}
		updateSelection();
    }

	@Override
	public void removeSelectedDesignerHandle(DesignerHandle designerHandleToUnselect) {
		if(designerHandleToUnselect == null) {
			return;
		}
		// Focus is dropped if it was on this handle, but no other handle is chosen in its place.
		if(focusedDesignerHandle == designerHandleToUnselect) {
			focusedDesignerHandle = null;
		}
		selectedDesignerHandles.remove(designerHandleToUnselect);
		if(sceneContainer != null) {
			sceneContainer.updateFocusedDesignerHandleInHierarchy(focusedDesignerHandle);
			sceneContainer.updateSelectedDesignerHandleInHierarchy(selectedDesignerHandles);
		}
		updateSelection();
	}

	protected Scriptable getPreferredScriptable() {
		DesignerHandle widget = getFocusedDesignerHandle();
		return widget == null ? null : widget.getLookup().lookup(Scriptable.class);
	}

	@Override
	public void setSelectedDesignerHandles(Collection<DesignerHandle> designerHandleToSelect, boolean invertSelection) {
		// Inverting toggles each given handle; otherwise the selection is replaced. With {A, B}
		// selected, inverting with {A, C} leaves {B, C} and focuses B, the earliest in insertion
		// order.
		if(invertSelection) {
			for(DesignerHandle handle : designerHandleToSelect) {
				if(selectedDesignerHandles.contains(handle)) {
					selectedDesignerHandles.remove(handle);
				} else {
					selectedDesignerHandles.add(handle);
				}
			}
		} else {
			selectedDesignerHandles.clear();
			selectedDesignerHandles.addAll(designerHandleToSelect);
		}
		focusedDesignerHandle = selectedDesignerHandles.isEmpty() ? null : selectedDesignerHandles.iterator().next();
		if(sceneContainer != null) {
			sceneContainer.updateFocusedDesignerHandleInHierarchy(focusedDesignerHandle);
			sceneContainer.updateSelectedDesignerHandleInHierarchy(selectedDesignerHandles);
		}
		updateSelection();
	}

	@Override
	public void askAndDeleteDesignerHandles(final Collection<DesignerHandle> handlesToDelete, final Runnable callWhenFinished) {
		// The dialog must run on the EDT, so a call from another thread is re-posted there and
		// returns at once.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					askAndDeleteDesignerHandles(handlesToDelete, callWhenFinished);
				}
			});
			return;
		}
		// Linked so the dialog lists fields in a stable order, with a field bound by several
		// widgets listed once.
		Set<DFField> boundFields = new LinkedHashSet<>();
		Set<DesignerHandle> toDelete = new HashSet<>(handlesToDelete);
		Set<DesignerHandle> allHandlesToDelete = new HashSet<>();
		// Dependents are gathered only to list their bound fields and show them in the dialog;
		// deleteWidgets receives just the requested handles.
		sceneContainer.collectAllDependentDesignerHandlesInHierarchy(allHandlesToDelete, toDelete);
		for(DesignerHandle w : allHandlesToDelete) {
			boundFields.addAll(w.getBoundFields());
		}
		final RemoveWidgetPanel panel = new RemoveWidgetPanel(getView(), boundFields, allHandlesToDelete);
		final JButton deleteButton = new JButton(NbBundle.getMessage(FormViewTopComponent.class, "Button.Delete"));
		DialogDescriptor dd = new DialogDescriptor(
				panel,
				NbBundle.getMessage(FormViewTopComponent.class, "Deleting_widget"),
				true,
				new Object[] {deleteButton, DialogDescriptor.CANCEL_OPTION},
				deleteButton,
				DialogDescriptor.DEFAULT_ALIGN,
				HelpCtx.DEFAULT_HELP,
				null);
		dd.setMessageType(DialogDescriptor.QUESTION_MESSAGE);
		final Object ret = DialogDisplayer.getDefault().notify(dd);
		// Compared by identity with the custom button, so Cancel or closing the dialog deletes
		// nothing and skips callWhenFinished.
		if (ret == deleteButton) {
			deleteWidgets(toDelete);
			if (panel.isDeleteField()) {
				for (DFField field : boundFields) {
					// Fields are removed one at a time; deleteField blocks until each removal
					// finishes.
					deleteField(field);
				}
			}
			if(callWhenFinished != null) {
				callWhenFinished.run();
			}
		}
	}

	public void deleteWidgets(Collection<DesignerHandle> widgets) {
		// Focus and selection are cleared first so that neither refers to a widget being removed.
		setFocusedDesignerHandle(null, false);
		updateSelection();
		Set<Triplet<DesignerHandle, AbstractWidget, SceneContainer>> triplets = new HashSet<>();
		// A widget nested in another of them goes with its container, so it is not deleted on its
		// own (its scene would be gone once the container is).
		Set<DesignerHandle> toDelete = new HashSet<>(widgets);
		for (DesignerHandle widget : widgets) {
			if (widget instanceof DesignerContainerHandle) {
				List<DesignerHandle> nested = new ArrayList<>();
				((DesignerContainerHandle<?>) widget).collectAllDesignerHandlesInHierarchy(nested);
				toDelete.removeAll(nested);
			}
		}
		for (DesignerHandle widget : toDelete) {
			SceneContainer sc = findDesignerHandleSceneContainer(widget);
			// The model widget is built before removeNode because its border, position and size
			// come from the visual handle still in the scene.
			triplets.add(new Triplet<>(widget, toFormsModelWidget(widget, sc), sc));
			SceneModel sm = sc.getSceneModel();
			sm.removeNode(widget);
			sm.validate();
		}
		// Fires the undo event and notifies scripting for the whole batch in one call.
		designerHandlesDeleted(triplets);
	}

	private void deleteField(final DFField field) {
		// The entity's lockable is taken for the write, and the removal runs in phase1 off the
		// EDT.
		BackgroundRunner runner = new UIBackgroundRunnerRW(DIFUtilities.getLockable(field.getEntity()), NbBundle.getMessage(FormViewTopComponent.class, "DeleteFieldTask"), false) {
			@Override
			public void phase1InRequestProcessor() {
				field.getEntity().getFields().remove(field, true, getEnvironment());
			}
		};
		// waitFinished makes the caller wait for the removal, so deletions of several fields never
		// overlap.
		runner.start().waitFinished();
	}

	@Override
	public void updateSelection() {
		// EDT only, since currentVertex is guarded by the EDT.
		UIUtilities.checkEDT();
		updateCurrentVertex(getSelectedIJCWidgets());
		updateActivatedNodes();
	}

	private void updateCurrentVertex(Collection<? extends IJCWidget> widgets) {
		// Starts from the root vertex. With no widgets currentVertex is left as it was. If every
		// widget with a vertex state shares one vertex, that vertex wins; if they differ it
		// becomes null; if none has a vertex state it becomes the root. For example, A, A and a
		// stateless widget give A, while A and B give null.
		Vertex vertex = getResultSet().getRootVertexState().getVertex();
		if (widgets.size() > 0) {
			Vertex vertexFromWidgets = null;
			for (IJCWidget w : widgets) {
				VertexState vs = w.getVertexState();
				if (vs == null) {
					continue;
				}
				Vertex widgetVertex = vs.getVertex();
				if (vertexFromWidgets == null) {
					vertexFromWidgets = widgetVertex;
				} else if (!vertexFromWidgets.equals(widgetVertex)) {
					vertexFromWidgets = null;
					vertex = null;
					break;
				}
			}
			currentVertex = vertexFromWidgets != null ? vertexFromWidgets : vertex;
		}
	}

	@Override
	public VertexState getCurrentVertexState() {
		UIUtilities.checkEDT();
		DFResultSet rs = getResultSet();
		// Returns null when there is no result set, no current vertex, or the vertex is no longer
		// valid.
		return rs != null && currentVertex != null && currentVertex.isValid() ? rs.getVertexState(currentVertex) : null;
	}

	public IJCWidget getFocusedWidget() {
		return getFocusedDesignerHandle();
	}

	void setView(DFView view, DFResultSet resultSet) {
        startUIInitialization(view, resultSet);
    }

	protected void initializeView(View form) {
        // Resets the vertex to the root and replaces any previous scene container, disposing it,
        // before the restore. The finally block clears LOCAL and initializing even if loadState or
        // startViewDataProvider throws.
        initializing = true;
		currentVertex = getResultSet().getDataTree().getRootVertex();
		if(sceneContainer != null) {
			remove(sceneContainer.getRootComponent());
			sceneContainer.dispose();
		}
		sceneContainer = new SceneContainer(null, this);
		add(sceneContainer.getRootComponent(), BorderLayout.CENTER);
		LOCAL.set(this);
		try {
			loadState((Form) form);
			startViewDataProvider();
		}
		finally {
			LOCAL.set(null);
			initializing = false;
		}
	}

    @Override
    protected Form loadView(String settings) throws IOException {
        return Form.load(settings);
    }

    private boolean setFocusOnQueryWidget() {
        UIUtilities.checkEDT();
        // Candidates are ordered as focus, selection, then every widget in the hierarchy; the
        // linked set drops repeats but keeps first positions. A null focus is skipped in the loop.
        LinkedHashSet<DesignerHandle> widgetsToSet = new LinkedHashSet<>();
        widgetsToSet.add(focusedDesignerHandle);
        widgetsToSet.addAll(selectedDesignerHandles);
        widgetsToSet.addAll(getWidgets());
        // The first pass accepts only widgets whose bound fields occur in the working query; the
        // second accepts any widget with an edit-query component.
        if(!setFocusOnQueryWidget(widgetsToSet, true)) {
            return setFocusOnQueryWidget(widgetsToSet, false);
        }
        return true;
    }

    private boolean setFocusOnQueryWidget(Iterable<DesignerHandle> widgets, boolean checkInQuery) {
        for (DesignerHandle widget : widgets) {
            if(widget == null) {
                continue;
            }
            Queryable queryable = lookupQueryable(widget);
            if (queryable == null) {
	            continue;
            }
	        JComponent editQueryComponent = queryable.getEditQueryComponent();
	        // The widget must also expose an edit-query component; a queryable without one is
	        // passed over.
	        if((checkInQuery && !isPartOfQuery(widget)) || editQueryComponent == null) {
	            continue;
	        }
	        setFocusedDesignerHandle(widget, false);
	        editQueryComponent.requestFocusInWindow();
            return true;
        }
        return false;
    }

    private boolean isPartOfQuery(IJCWidget widget) {
        // Without a vertex state there is no result set to check against. Otherwise it is true as
        // soon as one bound field has a simple usage in the result set's working query.
        VertexState vertexState = widget.getVertexState();
        if(vertexState == null) {
            return false;
        }
        DFResultSet resultSet = vertexState.getResultSet();
        for (DFField field : widget.getBoundFields()) {
            if (!DIFUtilities.findSimpleFieldUsagesInQuery(resultSet.getWorkingQuery(), field).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void updateKeyMapAndFocus() {
        UIUtilities.checkEDT();
        ViewMode mode = getMode();
        ActionMap actionMap = getActionMap();
        // Rebinds the Delete and Paste keys for the new mode and attaches or detaches the global
        // mouse listener. CODE only detaches the listener and leaves the key bindings as the
        // previous mode set them.
        switch(mode) {
            case DESIGN:
                actionMap.put(SystemAction.get(DeleteAction.class).getActionMapKey(), new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
	                    // A copy is passed because deleting changes the selection the live view
	                    // reflects.
	                    askAndDeleteDesignerHandles(new HashSet<>(getSelectedDesignerHandles()), null);
                    }

                    @Override
                    public boolean isEnabled() {
                        // Delete is enabled only while something is selected.
                        return !getSelectedDesignerHandles().isEmpty();
                    }
                });
	            actionMap.put(SystemAction.get(PasteAction.class).getActionMapKey(), new DesignModePasteAction(this));
                stopManagingComponents();
                requestFocusInWindow();
                break;
            case QUERY:
                actionMap.remove(SystemAction.get(DeleteAction.class).getActionMapKey());
                actionMap.put(SystemAction.get(PasteAction.class).getActionMapKey(), ExplorerUtils.actionPaste(fakeExplorerManager));

				startManagingComponents();
                // The scene takes the focus only when no query field took it.
                if(!setFocusOnQueryWidget()) {
                    requestFocusInWindow();
                }
                break;
            case BROWSE:
                // In browse mode Delete removes the selected data rows instead of widgets.
                actionMap.put(SystemAction.get(DeleteAction.class).getActionMapKey(), SystemAction.get(DeleteSelectedDataAction.class));
                actionMap.put(SystemAction.get(PasteAction.class).getActionMapKey(), ExplorerUtils.actionPaste(fakeExplorerManager));

				startManagingComponents();
                requestFocusInWindow();
                break;
	        case CODE:
		        stopManagingComponents();
                requestFocusInWindow();
		        break;
            default:
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }

	public void cancelEdit() {
		// Only in browse mode, and only when the focused handle is editable, is its edit ended
		// through stopEdit(false).
		if(getMode() == ViewMode.BROWSE) {
            DesignerHandle focused = getFocusedDesignerHandle();
			if(focused instanceof IJCWidget.Editable) {
				((IJCWidget.Editable) focused).stopEdit(false);
			}
		}
	}

	protected Collection<? extends DesignerHandle> getIJCWidgets() {
		SceneContainer sc = getSceneContainer();
		// Only the root scene model's nodes; getWidgets instead walks the whole nested hierarchy.
		return sc == null ? Collections.<DesignerHandle>emptySet() : sc.getSceneModel().getNodes();
	}

	public Collection<? extends IJCWidget> getSelectedIJCWidgets() {
		return getSelectedDesignerHandles();
	}

	private void loadState(Form form) {
		// A null form (a new view) opens in design mode. Otherwise the form starts in browse mode,
		// its script hooks are read before restoreView and wired up after it, and a form left with
		// no widgets goes to design mode.
		if(form == null) {
			switchToMode(ViewMode.DESIGN);
			return;
		}
		switchToMode(ViewMode.BROWSE);
		Iterable<ScriptHook> scriptHooks = getScriptHooks(form);
		restoreView(form);
		initScripting(scriptHooks);
		if(sceneContainer.hasWidgets()) {
			setBestInitialMode(getCurrentVertexState());
		} else {
			switchToMode(ViewMode.DESIGN);
		}
	}


	public SceneModel getSceneModel() {
		return sceneContainer != null ? sceneContainer.getSceneModel() : null;
	}

	SceneContainer getSceneContainer() {
		return sceneContainer;
	}

	public WidgetContainer getWidgetContainer() {
		// Wraps the live scene container in a new object on each call; null without a scene
		// container.
		return sceneContainer != null ? new FormWidgetContainer(getName(), getResultSet(), sceneContainer, null) : null;
	}

	@Override
	protected String preferredID() {
		return PREFERRED_ID;
	}

	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx("com.im.ijc.formview.FormViewTopComponent");
	}

	protected void restoreView(View view) {
		Form form = (Form) view;
		try {
			ignoreChanges = true;
			// A form without conditional formatting keeps the classifier already set; the scene is
			// then restored with whatever classifier is current.
			CFClassifier cf = form.getConditionalFormatting();
			if (cf != null) {
				setClassifier(cf);
			}
			sceneContainer.restore(getView(), form.getWidgets(), getClassifier(), form.getBorderSize(), form.getBackgroundColor(), form.isInternalBorderSpacingOn());
		} finally {
			ignoreChanges = false;
		}
	}

	@Override
	protected Form getViewModel() {
		// Builds a new Form from the live scene: background colour as hex, border settings,
		// classifier, script hooks and one model widget per handle, with the layout taken from
		// formLayout.
		Form form = new Form();
		form.setId(getView().getId());
		form.setLayout(formLayout);
		form.setBackgroundColor(Colors.toHexString(sceneContainer.getSceneBackground()));
		form.setBorderSize(sceneContainer.getBorderSize());
		form.setInternalBorderSpacingOn(sceneContainer.isInternalBorderSpacingOn());
		form.setConditionalFormatting(getClassifier());
		Pair<Map<String, String>, String> scriptHooks = getScriptHooksToSave();
		form.setScriptHooks(scriptHooks.first, scriptHooks.second);
		form.setWidgets(getFormsModelWidgets());
		return form;
	}

	private List<? extends AbstractWidget> getFormsModelWidgets() {
		// Each handle the root scene container returns is converted with that container's visual
		// handles.
		Collection<DesignerHandle> designerHandles = sceneContainer.getDesignerHandles();
		List<AbstractWidget> fmWidgets = new ArrayList<>();
		for (DesignerHandle ijcWidget : designerHandles) {
			fmWidgets.add(toFormsModelWidget(ijcWidget, sceneContainer));
		}
		return fmWidgets;
	}

	public static AbstractWidget toFormsModelWidget(DesignerHandle ijcWidget, SceneContainer sc) {
		VisualWidgetHandle widgetHandle = sc.toVisualWidgetHandle(ijcWidget);
		return toFormsModelWidget(ijcWidget, widgetHandle);
	}

	public static AbstractWidget toFormsModelWidget(DesignerHandle ijcWidget, VisualWidgetHandle ijcWidgetHandle) {
		// Starts from the handle's own model and copies border, position and size from the visual
		// handle. A position rectangle (10, 20, 300, 150) gives position (10, 20) and size 300 by
		// 150.
		AbstractWidget fmWidget = ijcWidget.toFormsModel();
		fmWidget.setBorderSize(ijcWidgetHandle.getBorderSize());
		Rectangle position = ijcWidgetHandle.getPosition();
		fmWidget.setPosition(position.x, position.y);
		fmWidget.setSize(position.width, position.height);
		return fmWidget;
	}

	@Override
	public void markFormAsModified() {
		// During initialization without a shared-object owner capability the change is only
		// remembered, and this check comes before ignoreChanges. When loadState itself switches to
		// design mode while still initializing, the call just records the flag again.
		DFSharedObjectOwnerCapability cap = DIFUtilities.findCapability(getView(), DFSharedObjectOwnerCapability.class);
		if (cap == null && initializing) {
			modifiedWhileInit = true;
			return;
		}
		if(ignoreChanges) {
			return;
		}
		markAsModified();
	}

    protected void doPrint(PrintType printType) {
	    // Prints through a freshly built widget container.
	    JRViewPrinter.print(getWidgetContainer(), printType);
    }

	protected void fillToolbar(Toolbar toolbar, ViewMode mode) {
		// Clears the toolbar and adds the mode switcher first, then the actions for the given
		// mode; CODE adds nothing more. It is then revalidated and repainted to show the new
		// buttons.
		clearToolbar();
		addToolbarModeSwitcher(toolbar);
		switch (mode) {
			case DESIGN:
				addToolbarFieldsActions(toolbar, true);
				addToolbarWidgetPropsAction(toolbar, false);
				toolbar.addSeparator();
				addActionToToolbar(toolbar, AlignLeftAction.class);
				addActionToToolbar(toolbar, AlignRightAction.class);
				addActionToToolbar(toolbar, AlignTopAction.class);
				addActionToToolbar(toolbar, AlignBottomAction.class);
				toolbar.addSeparator();
				addActionToToolbar(toolbar, new SnapToEdgeToggleAction(this), false);
				break;
			case QUERY:
				addQueryActions(toolbar, false);
				break;
			case BROWSE:
				addToolbarRowsActions(toolbar, true);
				addSearchByValueAction(toolbar, true);
				addToolbarWidgetPropsAction(toolbar, false);
				addToolbarOpenWithDisconnectedAction(toolbar);
				break;
			case CODE:
				break;
			default:
				throw new IllegalArgumentException("Unknown mode: " + mode);
		}
		toolbar.revalidate();
		toolbar.repaint();
	}

	private void addMainComponentFor(ViewMode newMode) {
		// Acts only when leaving or entering CODE, swapping the scene's root component with the
		// code editor. It must run before super.switchToMode because it reads the old mode through
		// getMode.
		if (getMode() != ViewMode.CODE && newMode != ViewMode.CODE) {
			return;
		}
		if (newMode == ViewMode.CODE) {
			if (sceneContainer != null) {
				remove(sceneContainer.getRootComponent());
			}
			add(getCodeMainComponent(), BorderLayout.CENTER);
		} else {
			remove(getCodeMainComponent());
			if (sceneContainer != null) {
				add(sceneContainer.getRootComponent(), BorderLayout.CENTER);
			}
		}
		repaint();
	}


	@Override
	public void resetToolbarPaletteToSelectButton() {
		WidgetsPaletteSupport.getInstance().clearSelection();
	}

	@Override
	public void switchToMode(ViewMode newMode) {
		// A modification deferred during initialization is replayed when design mode is reached.
		if(newMode == ViewMode.DESIGN && modifiedWhileInit) {
			markFormAsModified();
		}
		// Before a toolbar exists the switch is skipped entirely, so the mode does not change.
		if(getToolbar() == null) {
			return;
		}
		// Repeating the current mode is ignored while hidden; while showing it re-applies key
		// bindings, focus and activated nodes.
		if (getMode() == newMode && !isShowing()) {
			return;
		}
		addMainComponentFor(newMode);
		super.switchToMode(newMode);
		// The code editor has no scene mode, so the scene container keeps its last non-code mode.
		if(sceneContainer != null && newMode != ViewMode.CODE) {
			sceneContainer.setViewMode(newMode);
		}
		updateKeyMapAndFocus();
		updateActivatedNodes();
	}

    protected DFUndoManager getUndoManager() {
	    return undoManager;
    }

    void updateUndoEvents(String widgetId, DesignerHandle ijcWidget, Widget nbWidget) {
	    undoManager.updateUndoEvents(widgetId, ijcWidget, nbWidget);
    }

    void updateRedoEvents(String widgetId, DesignerHandle ijcWidget, Widget nbWidget) {
	    undoManager.updateRedoEvents(widgetId, ijcWidget, nbWidget);
    }

    @Override
    protected DFSchema getSchema() {
        return super.getSchema();
    }

    @Override
	protected void componentShowingImpl() {
		// Rebinds keys and focus, and lets the component act as focus-traversal provider only in
		// query and browse modes.
		if(sceneContainer != null) {
			updateKeyMapAndFocus();
			setFocusTraversalPolicyProvider(getMode() == ViewMode.QUERY || getMode() == ViewMode.BROWSE);
		}
		super.componentShowingImpl();
		// Widgets are resumed unless the component is being closed.
		if(!isClosingInProgress() && sceneContainer != null) {
			sceneContainer.resumeOrSuspendWidgets(true);
		}
        // The undo listener is attached on the first show and detached in componentClosed, so a
        // form shown again does not record each change twice.
        if (undoRedoPcl == null) {
            undoRedoPcl = new UndoRedoPropertyChangeListener(this);
            undoRedoPcs.addPropertyChangeListener(undoRedoPcl);
        }
    }

	@Override
	protected void componentHidden() {
		// Detaches the global mouse listener, turns off focus-traversal provision and suspends
		// widgets unless closing.
		super.componentHidden();
		stopManagingComponents();
		setFocusTraversalPolicyProvider(false);
		if(!isClosingInProgress() && sceneContainer != null) {
			sceneContainer.resumeOrSuspendWidgets(false);
		}
	}

	@Override
	protected void componentClosed() {
		// Suspended deleted handles are released here, only while a scene container still exists.
		// Removing a null undo listener is ignored by PropertyChangeSupport, so a form closed
		// without being shown passes through. Afterwards focus, selection and the vertex are all
		// cleared.
		super.componentClosed();
		if (sceneContainer != null) {
			for (DesignerHandle ijcWidget : deletedWidgets) {
				ijcWidget.release();
			}
		}
		undoRedoPcs.removePropertyChangeListener(undoRedoPcl);
		undoRedoPcl = null;
		stopManagingComponents();
		if(sceneContainer != null) {
			remove(sceneContainer.getRootComponent());
			sceneContainer.dispose();
			sceneContainer = null;
		}
		focusedDesignerHandle = null;
		selectedDesignerHandles.clear();
		currentVertex = null;
	}

	public void checkEvent(AWTEvent event) {
		UIUtilities.checkEDT();
		// Only mouse presses matter, and only those landing in a scene container that does not
		// ignore the point.
		if(MouseEvent.MOUSE_PRESSED != event.getID()) {
			return;
		}
		SceneContainer clickedSceneContainer = findClickedSceneContainer((Component) event.getSource());
		if(clickedSceneContainer == null) {
			return;
		}
		MouseEvent mouseEvent = (MouseEvent) event;
		final DesignerHandle clickedWidget = clickedSceneContainer.findDesignerHandleAtPoint(mouseEvent);
		switch(mouseEvent.getButton()) {
			case MouseEvent.BUTTON1:
				handleSingleClick(event, clickedWidget);
				break;
			case MouseEvent.BUTTON3:
				// A right press on a selected widget keeps the multi-selection; a right press
				// elsewhere, even on empty space, is handled like a left press.
				if(!selectedDesignerHandles.contains(clickedWidget)) {
					handleSingleClick(event, clickedWidget);
				}
				break;
			default:
				break;
		}
	}

	private SceneContainer findClickedSceneContainer(Component clickedComponent) {
		return sceneContainer != null && !sceneContainer.ignoreEventAtPoint(clickedComponent) ?
				sceneContainer.findSceneContainerAtPoint(clickedComponent) :
				null;
	}

	private void handleSingleClick(AWTEvent event, DesignerHandle clickedWidget) {
		// Shift or Ctrl counts as add-to-selection. Outside browse mode a press on empty space
		// does nothing.
		int mod = ((InputEvent) event).getModifiers();
		boolean browseMode = getMode() == ViewMode.BROWSE;
		boolean queryMode = getMode() == ViewMode.QUERY;
		boolean addToSelection = (mod & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) != 0;
		if (clickedWidget != null || browseMode) {
			// In browse mode, without a modifier, a press on empty space or on a non-focusable
			// widget clears focus and hands focus to the scene.
			if ((clickedWidget == null || !clickedWidget.isFocusable()) && browseMode && !addToSelection) {
				setFocusedDesignerHandle(null, false);
				requestFocusInWindow();
			} else if(clickedWidget != null && clickedWidget.isFocusable() &&
					(addToSelection || focusedDesignerHandle != clickedWidget)) {
				// Multi-selection is allowed only in browse mode; in query mode a modified press
				// still replaces the selection. A plain press on the widget already focused does
				// nothing.
				setFocusedDesignerHandle(clickedWidget, addToSelection && browseMode);
				requestProperComponentFocus(clickedWidget, browseMode, queryMode);
			}
		}
	}

	public static boolean isParentOf(Component comp, Component widgetComp) {
		// Walks up from comp; true when widgetComp is comp itself or any ancestor of it.
		if (comp == widgetComp) {
			return true;
		}
		Container parent = comp.getParent();
		if (parent == null) {
			return false;
		}
		return isParentOf(parent, widgetComp);
	}

	private void requestProperComponentFocus(DesignerHandle ijcw, boolean browseMode, boolean queryMode) {
		// Browse mode focuses the widget's browse component; query mode focuses its edit-query
		// component when it has one.
		if(browseMode) {
			ijcw.getBrowseModeComponent().requestFocusInWindow();
		} else if(queryMode) {
			Queryable queryable = lookupQueryable(ijcw);
			if(queryable != null) {
				JComponent editQueryComponent = queryable.getEditQueryComponent();
				if(editQueryComponent != null) {
					editQueryComponent.requestFocusInWindow();
				}
			}
		}
	}

	private void startManagingComponents() {
		// Focus is requested on every call, even when the listener is already attached.
		requestFocusInWindow();
		if(attachedAWT) {
			return;
		}
		attachedAWT = true;
		if(awtListener == null) {
			awtListener = new FormAWTEventListener(this);
		}
		// Registered for mouse events only; presses from any window reach checkEvent, which
		// filters them by scene container.
		Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, AWTEvent.MOUSE_EVENT_MASK);
	}

	private void stopManagingComponents() {
		if(!attachedAWT) {
			return;
		}
		attachedAWT = false;
		Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
	}

	@Override
	public void requestFocus() {
		// Focus requests go to the scene container when one exists.
		if(sceneContainer != null) {
			sceneContainer.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	@Override
	public boolean requestFocusInWindow() {
		return sceneContainer != null ? sceneContainer.requestFocusInWindow() : super.requestFocusInWindow();
	}

	public List<? extends DesignerHandle> getWidgets() {
		// Returns a new list of every handle in the nested hierarchy; empty without a scene
		// container.
		List<DesignerHandle> widgets = Lists.newArrayList();
		if(sceneContainer != null) {
			sceneContainer.collectAllDesignerHandlesInHierarchy(widgets);
		}
		return widgets;
	}

	public SceneContainer findDesignerHandleSceneContainer(DesignerHandle handle) {
		return sceneContainer != null ? sceneContainer.findDesignerHandleSceneContainer(handle) : null;
	}

	/**
	 * Undo and redo bring a container back as a new handle with new scenes, while queued undo
	 * entries keep the scene container they were made in. Such a scene container is mapped to the
	 * one at the same place in the present container with the same id.
	 */
	SceneContainer findCurrentSceneContainer(SceneContainer sc) {
		DesignerContainerHandle<?> owner = sc.getBackgroundWidgetRepresentation();
		// The form's own scene container has no owner and is never replaced.
		if (owner != null) {
			// A replacement is found by id while skipping the old owner itself, and sc's index
			// among the old owner's scene containers, compared by identity, picks the matching
			// container. If no present handle shares the id, sc is returned as is.
			for (DesignerHandle h : getWidgets()) {
				if (h != owner && h.getID().equals(owner.getID())) {
					int index = Iterables.indexOf(owner.getAllSceneContainers(), c -> c == sc);
					return Iterables.get(((DesignerContainerHandle<?>) h).getAllSceneContainers(), index);
				}
			}
		}
		return sc;
	}

	protected void createPasteTypes(Transferable transferable, List<PasteType> pasteTypes) {
		// Only the widget paste type is offered, and only when the transferable carries widgets.
		PasteType widgetsPasteType = IJCWidgetsPasteType.findPasteType(transferable, this);
		if(widgetsPasteType != null) {
			pasteTypes.add(widgetsPasteType);
		}
	}

	PasteType[] getPasteTypes(Transferable trans) {
		List<PasteType> pasteTypes = Lists.newArrayList();
		createPasteTypes(trans, pasteTypes);
		// Sized array so toArray fills it without reallocating.
		return pasteTypes.toArray(new PasteType[pasteTypes.size()]);
	}

	@Override
	protected InstanceContent createWidgetLookupContent(Node previousNode, IJCWidget widget) {
		// Adds the handle's visual handle to the lookup when its scene container and visual handle
		// can be found; otherwise it is logged at FINE and left out.
		InstanceContent ic = super.createWidgetLookupContent(previousNode, widget);
		if(widget instanceof DesignerHandle) {
			SceneContainer sc = findDesignerHandleSceneContainer((DesignerHandle) widget);
			VisualWidgetHandle vwh = sc != null ? sc.toVisualWidgetHandle((DesignerHandle) widget) : null;
			if (vwh != null) {
				ic.add(vwh);
			} else {
				LOGGER.log(Level.FINE, "cannot find VisualWidgetHandle for {0}", widget);
			}
		}
		return ic;
	}

	@Override
	public void focusPreviousWidget() {
		// originalFocus stops the walk once a handle repeats, so a ring with no focusable widget
		// ends. Outside design mode non-focusable widgets are skipped; a walk that loops back to a
		// non-focusable one ends with focus cleared by setFocusedDesignerHandle. With no focus the
		// search starts from null.
		Set<DesignerHandle> originalFocus = new HashSet<>();
		DesignerHandle currentFocus = getFocusedDesignerHandle();
		while(currentFocus == null || originalFocus.add(currentFocus)) {
			DesignerHandle newFocus = sceneContainer.findPreviousWidgetInHierarchy(currentFocus);
			if(currentFocus != null && newFocus == null) {
				// java swing wrap around style but not for identity
				newFocus = sceneContainer.findPreviousWidgetInHierarchy(null);
			}
			currentFocus = newFocus;
			if(currentFocus == null || getMode() == ViewMode.DESIGN || currentFocus.isFocusable()) {
				break;
			}
		}
		setFocusedDesignerHandle(currentFocus, false);
		if(currentFocus != null) {
			sceneContainer.requestVisible(currentFocus);
		}
	}

	@Override
	public void focusNextWidget() {
		// The same walk as focusPreviousWidget in the forward direction, wrapping from the last
		// widget to the first.
		Set<DesignerHandle> originalFocus = new HashSet<>();
		DesignerHandle currentFocus = getFocusedDesignerHandle();
		while(currentFocus == null || originalFocus.add(currentFocus)) {
			DesignerHandle newFocus = sceneContainer.findNextWidgetInHierarchy(currentFocus);
			if(currentFocus != null && newFocus == null) {
				// java swing wrap around style but not for identity
				newFocus = sceneContainer.findNextWidgetInHierarchy(null);
			}
			currentFocus = newFocus;
			if(currentFocus == null || getMode() == ViewMode.DESIGN || currentFocus.isFocusable()) {
				break;
			}
		}
		setFocusedDesignerHandle(currentFocus, false);
		if(currentFocus != null) {
			sceneContainer.requestVisible(currentFocus);
		}
	}

	/**
	 * Holds the form only weakly, so the Toolkit-wide registration does not keep a closed form
	 * reachable; events arriving after collection are dropped.
	 */
	private static class FormAWTEventListener implements AWTEventListener {
		private final WeakReference<FormViewTopComponent> tcRef;

		FormAWTEventListener(FormViewTopComponent tc) {
			this.tcRef = new WeakReference<>(tc);
		}

		@Override
		public void eventDispatched(AWTEvent event) {
			FormViewTopComponent tc = tcRef.get();
			if(tc != null) {
				tc.checkEvent(event);
			}
		}
	}

	private static IJCWidget.Queryable lookupQueryable(IJCWidget widget) {
		return widget.getLookup().lookup(Queryable.class);
	}

	@Override
	public IJCWidgetFactory getActiveFactory() {
		return WidgetsPaletteSupport.getInstance().getActiveFactory();
	}

	@Override
	public ViewMode getViewMode() {
		return getMode();
	}

	/**
	 * Delegates to the scene container, so it needs one; after componentClosed it is null.
	 */
	public void setSingleWidgetPrintLayout(FormViewSingleWidgetPrintLayout swpl) {
		sceneContainer.setSingleWidgetPrintLayout(swpl);
	}

	public FormViewSingleWidgetPrintLayout getSingleWidgetPrintLayout() {
		return sceneContainer.getSingleWidgetPrintLayout();
	}

	public boolean isSingleWidgetPrintForm() {
		return sceneContainer.isSingleWidgetPrintForm();
	}


	@Override
	public Lookup getLookup() {
		// In design mode a new proxy lookup adds the widget palette and the design-mode cookie; in
		// other modes the lookup is returned unchanged.
		Lookup original = super.getLookup();
		if (ViewMode.DESIGN == getViewMode()) {
			return new ProxyLookup(
					WidgetsPaletteSupport.getInstance().lookupWithPalette(original),
					Lookups.singleton(dmc)
			);
		}
		return original;
	}

}
