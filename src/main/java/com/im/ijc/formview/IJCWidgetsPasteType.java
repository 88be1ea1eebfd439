/*
 * Pastes designer widgets carried by a transferable into a form that is in design mode.
 * findPasteType collects widget handles from the transferable, descending into multi-transfer
 * objects, and drops any handle that sits inside another listed container. paste builds field
 * replacement infos for every listed widget and every nested widget, and asks the user to confirm
 * the field mapping only when source and destination data trees differ. After confirmation, on the
 * AWT thread, it merges the classifier and copies each widget with remapped fields and a new GUID
 * into a scene container. A sceneMapping shared across the pasteWidget calls records, for each
 * original widget container, the scene of its new copy.
 */
package com.im.ijc.formview;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.chemaxon.ijc.form.api.PanelWidget;
import com.chemaxon.ijc.form.api.TabbedPaneWidget;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.im.commons.ui.UIUtilities;
import com.im.commons.util.Utils;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFView;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.datatransfer.CopyPasteFieldsConfirmPanel;
import com.im.ijc.core.api.datatransfer.IJCDataTransferFlavors;
import com.im.ijc.core.api.datatransfer.IJCWidgetFieldReplaceInfo;
import com.im.ijc.core.api.datatransfer.IJCWidgetTransferObject;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider;
import com.im.ijc.core.api.views.IJCWidgetFactory;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.formview.ui.InsertResolvePlacementSupport;
import com.im.ijc.formview.ui.PasteResolvePlacementSupport;
import com.im.ijc.formview.ui.ResolvePlacementSupport;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.widgets.WidgetSettingsFactory;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.MultiTransferObject;
import org.openide.util.datatransfer.PasteType;

/**
 * Instances come only from findPasteType and hold the transferable that paste returns unchanged,
 * the top-level widget handles and the destination form.
 */
final class IJCWidgetsPasteType extends PasteType {
    private static final Logger LOG = Logger.getLogger(IJCWidgetsPasteType.class.getName());
    private final Transferable transferable;
    private final List<VisualWidgetHandle> widgets;
    private final FormViewTopComponent form;

    private IJCWidgetsPasteType(Transferable transferable, List<VisualWidgetHandle> widgets, FormViewTopComponent form) {
        this.transferable = transferable;
        // The wrapped list is the one removeInnerWidgets has already pruned in findPasteType; no
        // later step changes it.
        this.widgets = Collections.unmodifiableList(widgets);
        this.form = form;
    }

    /**
     * Returns null when the form is not in design mode, when the transferable carries no widget,
     * or when reading transfer data fails; in the failure case the exception is only logged at
     * INFO level.
     */
    static PasteType findPasteType(Transferable transferable, FormViewTopComponent form) {
        try {
            if (ViewMode.DESIGN != form.getMode()) {
                return null;
            }
            List<VisualWidgetHandle> widgets = findWidgets(transferable);
            if (widgets.isEmpty()) {
                return null;
            }
            // Pruning nested handles first keeps a child from being pasted again beside its
            // container, whose copied forms model already carries the child.
            removeInnerWidgets(widgets);
            return new IJCWidgetsPasteType(transferable, widgets, form);
        }
        catch (UnsupportedFlavorException exc) {
            // should not occur -- flavor has been checked
            LOG.log(Level.INFO, "Unsupported flavor", exc);
            return null;
        }
        catch (IOException exc) {
            // should not occur -- flavor has been checked
            LOG.log(Level.INFO, "Exception while preparing pasting widget", exc);
            return null;
        }
    }

    /**
     * Only a widget whose lookup offers a DesignerContainerHandle yields anything: the widgets of
     * each of its widget containers, in container order. Any other widget gives an empty list.
     */
    private static Iterable<? extends VisualWidgetHandle> getInnerWidgets(VisualWidgetHandle widget) {
        List<VisualWidgetHandle> result = new ArrayList<>();
        IJCWidget.DesignerHandle dh = widget.getWidget();
        DesignerContainerHandle dch = dh.getLookup().lookup(DesignerContainerHandle.class);
        if (dch != null) {
            for (WidgetContainer wc : dch.getAllWidgetContainers()) {
                Iterable<? extends VisualWidgetHandle> innerWidgets = wc.getWidgets(false);
                for (VisualWidgetHandle innerWidget : innerWidgets) {
                    result.add(innerWidget);
                }
            }
        }
        return result;
    }

    /**
     * The labeled break leaves both loops after a single removal because the for-each over a list
     * changed mid-iteration would fail; the outer while then rescans until one full pass removes
     * nothing. Example: [panel P, text T] with T inside P removes T on the first pass, the second
     * pass finds nothing, and [P] remains.
     */
    private static void removeInnerWidgets(List<VisualWidgetHandle> widgets) {
        boolean removed = true;
        while (removed) {
            removed = false;
            // restart the scan after each removal, the list has changed
            scan:
            for (VisualWidgetHandle widget : widgets) {
                for (VisualWidgetHandle innerWidget : getInnerWidgets(widget)) {
                    if (widgets.contains(innerWidget)) {
                        removeInnerWidget(widgets, innerWidget);
                        removed = true;
                        break scan;
                    }
                }
            }
        }
    }

    /**
     * Takes the widget out and then, recursively, every inner widget of it that is still listed,
     * so a whole nested branch leaves in one call.
     */
    private static void removeInnerWidget(List<VisualWidgetHandle> widgets, VisualWidgetHandle widget) {
        widgets.remove(widget);
        for (VisualWidgetHandle innerWidget : getInnerWidgets(widget)) {
            if (widgets.contains(innerWidget)) {
                removeInnerWidget(widgets, innerWidget);
            }
        }
    }

    /**
     * The single-widget flavor adds one handle first; the multi flavor then adds the widgets of
     * each contained transferable in index order, recursing, so both flavors can contribute. A
     * transferable with neither flavor gives an empty list.
     */
    private static List<VisualWidgetHandle> findWidgets(Transferable transferable) throws UnsupportedFlavorException, IOException {
        List<VisualWidgetHandle> result = new ArrayList<>();
        if (transferable.isDataFlavorSupported(IJCDataTransferFlavors.FLAVOR_WIDGET)) {
            VisualWidgetHandle widget = ((IJCWidgetTransferObject) transferable.getTransferData(IJCDataTransferFlavors.FLAVOR_WIDGET)).getWidget();
            result.add(widget);
        }
        if (transferable.isDataFlavorSupported(ExTransferable.multiFlavor)) {
            MultiTransferObject multi = (MultiTransferObject) transferable.getTransferData(ExTransferable.multiFlavor);
            int count = multi.getCount();
            for (int i = 0; i < count; i++) {
                result.addAll(findWidgets(multi.getTransferableAt(i)));
            }
        }
        return result;
    }

    private static void insertWidgetToScene(SceneContainer targetSceneContainer, VisualWidgetHandle vwh, boolean resolveBounds, IJCWidget.DesignerHandle newWidget) {
        // The original position is local to its old container, so it is converted into the target
        // scene's coordinates; width and height are kept. Example: local (10,20) with size 100x30
        // becomes a 100x30 rectangle at the converted point.
        Point p = targetSceneContainer.getSceneModel().convertLocalToScene(vwh.getPosition().getLocation());
        ResolvePlacementSupport resolver;
        // PasteResolvePlacementSupport is used when the widget falls back to the default target,
        // InsertResolvePlacementSupport when its container's copy was already mapped.
        if (resolveBounds) {
            resolver = new PasteResolvePlacementSupport(newWidget,
                    new Rectangle(p.x, p.y, vwh.getPosition().width, vwh.getPosition().height),
                        targetSceneContainer.getSceneModel());
        } else {
            resolver = new InsertResolvePlacementSupport(newWidget,
                    new Rectangle(p.x, p.y, vwh.getPosition().width, vwh.getPosition().height),
                        targetSceneContainer.getSceneModel());
        }
        targetSceneContainer.getSceneModel().insertNewWidget(newWidget, resolver, false);
    }

    private static void pasteWidget(VisualWidgetHandle widget, Map<IJCWidget, List<IJCWidgetFieldReplaceInfo>> replaceInfos, DFView destView,
            SceneContainer defaultTargetSceneContainer, Map<WidgetContainer, SceneContainer> sceneMapping, Set<IJCWidget.DesignerHandle> pastedWidgets,
            CFClassifier classifier) {
        SceneContainer targetSceneContainer = sceneMapping.get(widget.getWidgetContainer());
        boolean resolveBounds;
        // No mapping means the original's container has no pasted copy yet, so the widget goes to
        // the default target with bounds resolution.
        if (targetSceneContainer == null) {
            targetSceneContainer = defaultTargetSceneContainer;
            resolveBounds = true;
        } else {
            resolveBounds = false;
        }
        IJCWidget.DesignerHandle origWidget = widget.getWidget();
        List<IJCWidgetFieldReplaceInfo> widgetsFields = replaceInfos.get(origWidget);
        // The flattened list spans the infos of every widget, nested ones included, so fields
        // inside a copied container can be remapped too; it is rebuilt on each call.
        List<IJCWidgetFieldReplaceInfo> allFields = replaceInfos.values().stream().flatMap(List::stream).collect(Collectors.toList());
        IJCWidget.DesignerHandle newWidget = deriveNewWidget(widget, widgetsFields, allFields, destView, classifier);

        // The new widget adopts the target container's internal border spacing before it is
        // placed.
        newWidget.getFormData().setInternalBorderSpacingOn(targetSceneContainer.isInternalBorderSpacingOn(), true);

        insertWidgetToScene(targetSceneContainer, widget, resolveBounds, newWidget);
        pastedWidgets.add(newWidget);
        DesignerContainerHandle origWidgetContainer = origWidget.getLookup().lookup(DesignerContainerHandle.class);
        DesignerContainerHandle newWidgetContainer = newWidget.getLookup().lookup(DesignerContainerHandle.class);
        // Original widget containers are paired with the new copy's scene containers purely by
        // iteration order. If the copy has fewer scenes, the method logs and returns, leaving the
        // remaining containers unmapped so their widgets fall back to the default target.
        if (origWidgetContainer != null && newWidgetContainer != null) {
            Iterator<SceneContainer> targetScenes = newWidgetContainer.getAllSceneContainers().iterator();
            for (WidgetContainer widgetContainer : origWidgetContainer.getAllWidgetContainers()) {
                if (!targetScenes.hasNext()) {
                    LOG.log(Level.INFO, "missing target scene when pasting {0}", origWidget);
                    return;
                }
                SceneContainer targetScene = targetScenes.next();
                sceneMapping.put(widgetContainer, targetScene);
            }
        }
    }

    /**
     * The insertion is deferred with invokeInAwtOrLater, so paste may return before any widget is
     * placed; declining the confirmation pastes nothing. replaceInfos is a HashMap that also holds
     * nested widgets, so firstWidget is whichever key iterates first, not necessarily the first
     * listed handle; its view and form supply the source data tree and classifier.
     */
    public Transferable paste() throws IOException {
        Map<IJCWidget, List<IJCWidgetFieldReplaceInfo>> replaceInfos = prepareReplaceInfos();
        final IJCWidget firstWidget = replaceInfos.keySet().iterator().next();
        final DFView destView = form.getView();
        if (userConfirmation(replaceInfos, firstWidget.getView(), destView.getDataTree())) {
            UIUtilities.invokeInAwtOrLater(new Runnable() {
                @Override
                public void run() {
                    // The classifier is merged and set before any copy because deriveNewWidget and
                    // the widget settings are built against it.
                    CFClassifier classifier = deriveNewClassifier(firstWidget.getForm().getClassifier());
                    form.setClassifier(classifier);
                    SceneContainer defaultTargetSceneContainer = findTargetSceneContainer();
                    Map<WidgetContainer, SceneContainer> sceneMapping = Maps.newHashMap();
                    Set<IJCWidget.DesignerHandle> pastedWidgets = Sets.newHashSet();
                    for (VisualWidgetHandle widget : widgets) {
                        pasteWidget(widget, replaceInfos, destView, defaultTargetSceneContainer, sceneMapping, pastedWidgets, classifier);
                    }
                    form.markFormAsModified();
                    // Only the top-level copies collected by pasteWidget are proposed for
                    // selection, on the default target scene.
                    defaultTargetSceneContainer.getSceneModel().userSelectionSuggested(pastedWidgets, false);
                }
            });
        }
        return transferable;
    }

    private CFClassifier deriveNewClassifier(CFClassifier orig) {
        // The form's current classifier is updated in place and returned, so setClassifier
        // receives the form's own instance.
        CFClassifier result = form.getClassifier();
        result.updateWith(orig);
        return result;
    }

    /**
     * Builds an independent copy. The forms model is copied, its fields and those of its nested
     * widgets (from allFields, the mapping the confirmation shows) are remapped to the destination,
     * and it gets a fresh GUID so it does not share identity with the original.
     */
    @VisibleForTesting
    static IJCWidget.DesignerHandle deriveNewWidget(VisualWidgetHandle handle, List<IJCWidgetFieldReplaceInfo> widgetsFields,
                 List<IJCWidgetFieldReplaceInfo> allFields, DFView destView, CFClassifier classifier) {
        IJCWidget.DesignerHandle origWidget = handle.getWidget();
        // The factory found by the original's id both rebinds the top-level fields and restores
        // the new widget.
        IJCWidgetFactory widgetFactory = IJCWidgetFactoriesProvider.getDefault().findFactoryById(origWidget.getFactoryId());
        LOG.log(Level.INFO, "Copying widget {0}", origWidget);
        AbstractWidget fmWidget = origWidget.toFormsModel();
        AbstractWidget fmWidgetCopy = fmWidget.copy();
        // Only this widget's own mapping goes into the descriptor; its values can include null
        // where a source field has no destination.
        Map<DFField, DFField> fieldsMapping = translateFieldsMapping(widgetsFields);
        widgetFactory.updateWidgetFields(fmWidgetCopy, fieldsMapping);
        // Nested widgets use the mapping built from all infos, since their fields are not in
        // widgetsFields.
        updateNestedWidgetFields(fmWidgetCopy, translateFieldsMapping(allFields));
        CommonWidgetSettings<? extends AbstractWidget> newSettings = WidgetSettingsFactory.getWidgetSettings(fmWidgetCopy, destView.getDataTree().getSchema(), classifier);
        DesignerHandleDescriptor descriptor = DesignerHandleDescriptor.of(
                Utils.createGuid(), fmWidgetCopy, fieldsMapping.values(), newSettings, destView);
        IJCWidget.DesignerHandle newWidget = widgetFactory.restoreWidget(descriptor);
        DesignerContainerHandle newContainerWidget = newWidget.getLookup().lookup(DesignerContainerHandle.class);
        // A container copy gets its settings from the remapped forms-model copy, which carries the
        // nested widgets.
        if (newContainerWidget != null) {
            newContainerWidget.setContainerSettings(fmWidgetCopy, classifier);
        }
        return newWidget;
    }

    /**
     * Rebinds the widgets nested in a copied panel or tabbed pane, at any depth, each through its
     * own factory, before setContainerSettings restores them.
     */
    private static void updateNestedWidgetFields(AbstractWidget fmWidget, Map<DFField, DFField> fieldsMapping) {
        List<AbstractWidget> nested = new ArrayList<>();
        // A widget that is neither a panel nor a tabbed pane leaves the list empty and ends the
        // recursion.
        if (fmWidget instanceof PanelWidget) {
            nested.addAll(((PanelWidget) fmWidget).getWidgets());
        } else if (fmWidget instanceof TabbedPaneWidget) {
            for (PanelWidget tab : ((TabbedPaneWidget) fmWidget).getTabs()) {
                nested.addAll(tab.getWidgets());
            }
        }
        for (AbstractWidget widget : nested) {
            // Each nested widget is rebound by the factory matching its own type id, then its own
            // children are handled.
            IJCWidgetFactoriesProvider.getDefault().findFactoryById(widget.getTypeId()).updateWidgetFields(widget, fieldsMapping);
            updateNestedWidgetFields(widget, fieldsMapping);
        }
    }

    private static Map<DFField, DFField> translateFieldsMapping(List<IJCWidgetFieldReplaceInfo> infos) {
        // LinkedHashMap keeps the infos' order; a field without a destination mapping maps to
        // null, and a repeated source field keeps the last destination.
        Map<DFField, DFField> fieldsMap = new LinkedHashMap<>(infos.size());
        for (IJCWidgetFieldReplaceInfo info : infos) {
            IJCWidgetFieldReplaceInfo.SingleFieldMapping destFieldMapping = info.getDestFieldMapping();
            fieldsMap.put(info.getSourceField(), destFieldMapping != null ? destFieldMapping.getField() : null);
        }
        return fieldsMap;
    }

    private SceneContainer findTargetSceneContainer() {
        Set<IJCWidget.DesignerHandle> selectedWidgets = form.getSelectedDesignerHandles();
        // A single selected container widget receives the paste inside its own scene; a single
        // plain widget falls through to the scene holding it.
        if (selectedWidgets.size() == 1) {
            IJCWidget.DesignerHandle selectedWidget = Iterables.getOnlyElement(selectedWidgets, null);
            if (selectedWidget instanceof DesignerContainerHandle) {
                return ((DesignerContainerHandle) selectedWidget).getSceneContainer();
            }
        }
        SceneContainer model = null;
        // When all selected widgets share one scene container, that scene is used; as soon as two
        // differ, the form's main scene is chosen. Example: two widgets in the same tab give that
        // tab's scene, one in a tab and one at top level give the form scene. No selection also
        // gives the form scene.
        for (IJCWidget.DesignerHandle w : selectedWidgets) {
            SceneContainer nextModel = form.findDesignerHandleSceneContainer(w);
            if (model != null && model != nextModel) {
                model = form.getSceneContainer();
                break;
            }
            model = nextModel;
        }
        return model != null ? model : form.getSceneContainer();
    }

    private Map<IJCWidget, List<IJCWidgetFieldReplaceInfo>> prepareReplaceInfos() {
        // Keys are the designer handles of each listed widget plus, through addReplaceInfo's
        // recursion, every nested widget.
        Map<IJCWidget, List<IJCWidgetFieldReplaceInfo>> replaceInfos = Maps.newHashMap();
        for (VisualWidgetHandle handle : widgets) {
            IJCWidget.DesignerHandle widget = handle.getWidget();
            addReplaceInfo(widget, replaceInfos);
        }
        return replaceInfos;
    }

    private void addReplaceInfo(IJCWidget.DesignerHandle widget, Map<IJCWidget, List<IJCWidgetFieldReplaceInfo>> replaceInfos) {
        IJCWidgetFactoriesProvider widgetFactoryProvider = IJCWidgetFactoriesProvider.getDefault();
        DFDataTree srcDT = widget.getView().getDataTree();
        DFDataTree destDT = form.getView().getDataTree();
        List<IJCWidgetFieldReplaceInfo> infosForSingleWidget = new ArrayList<>();
        // Entities of the source tree are indexed by id for the field lookups below;
        // Collectors.toMap throws if two entities share an id.
        Map<String, DFEntity> entities = DIFUtilities.findAllTreeEntities(srcDT.getRootVertex()).stream().collect(Collectors.toMap(DFItem::getId, Function.identity()));
        for (FieldReference field : widget.toFormsModel().getFields()) {
            IJCWidgetFactoriesProvider.FactoryInfo wfInfo = widgetFactoryProvider.findFactoryInfoById(widget.getFactoryId());
            // Each forms-model field reference is resolved to a source DFField by entity id, then
            // field id.
            DFField dfField = (DFField) entities.get(field.getEntityId()).getFields().findItemById(field.getFieldId());
            IJCWidgetFieldReplaceInfo info = new IJCWidgetFieldReplaceInfo(dfField, srcDT, destDT, wfInfo);
            infosForSingleWidget.add(info);
        }
        // A widget reached twice has its earlier entry replaced.
        replaceInfos.put(widget, infosForSingleWidget);
        DesignerContainerHandle widgetContainer = widget.getLookup().lookup(DesignerContainerHandle.class);
        if (widgetContainer != null) {
            for (WidgetContainer container : widgetContainer.getAllWidgetContainers()) {
                Iterable<? extends VisualWidgetHandle> innerWidgets = container.getWidgets(false);
                for (VisualWidgetHandle innerWidget : innerWidgets) {
                    addReplaceInfo(innerWidget.getWidget(), replaceInfos);
                }
            }
        }
    }

    private boolean userConfirmation(Map<IJCWidget, List<IJCWidgetFieldReplaceInfo>> replaceInfos, DFView sourceView, DFDataTree targetDataTree) {
        // Equal data trees need no remapping, so no dialog is shown.
        if (sourceView.getDataTree().equals(targetDataTree)) {
            //pasting within (same or equal) data tree...
            return true;
        }
        List<IJCWidgetFieldReplaceInfo> allReplaceInfos = new ArrayList<>();
        for (List<IJCWidgetFieldReplaceInfo> list : replaceInfos.values()) {
            allReplaceInfos.addAll(list);
        }
        // All infos, nested widgets included, are shown together; the dialog's answer decides
        // whether paste proceeds.
        return CopyPasteFieldsConfirmPanel.show(allReplaceInfos, sourceView.getName(), targetDataTree.getName());
    }
}
