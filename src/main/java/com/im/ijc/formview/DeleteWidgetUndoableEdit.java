/*
 * Undo entry for deleting a group of widgets, each kept as a triplet of its designer handle, its
 * forms-model snapshot and the scene container it lived in. Undo restores every snapshot and
 * writes the new handle back into its triplet. Redo refreshes each snapshot from the live widget
 * and then deletes all handles at once with undo recording switched off. updateWidget replaces the
 * handle in the first triplet whose handle has the given ID, so this entry stays valid as widgets
 * are recreated. All three methods check that they run on the event dispatch thread.
 */
package com.im.ijc.formview;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.commons.Triplet;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.support.DFUndoRedoException;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.ui.SceneModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.visual.widget.Widget;

final class DeleteWidgetUndoableEdit extends WidgetUndoableEdit {

    private final FormViewTopComponent topComponent;
    /**
     * The triplets are mutable: first and second are rewritten by undo, redo and updateWidget,
     * while third is only read, to find the current container.
     */
    private final Collection<Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer>> triplets;

    DeleteWidgetUndoableEdit(String presentationName,
                FormViewTopComponent topComponent,
                Collection<Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer>> triplets) {
        super(presentationName, topComponent.getSchema().getLockable());
        this.topComponent = topComponent;
        this.triplets = triplets;
    }

    @Override
    public void undoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        UIUtilities.checkEDT();

        // Collects the recreated handles so that designerHandlesAdded is called once for the whole
        // group after the loop.
        Set<IJCWidget.DesignerHandle> ijcWidgets = new HashSet<IJCWidget.DesignerHandle>();
        for (Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer> triplet : triplets) {
            AbstractWidget fmWidget = triplet.second();
            SceneContainer sc = topComponent.findCurrentSceneContainer(triplet.third());
            // The widget goes back into its original scene container, or the one that replaced it.
            // The new handle is stored in the triplet so that a later redo deletes this instance.
            IJCWidget.DesignerHandle widget = sc.restoreWidget(fmWidget, topComponent.getView(), topComponent.getClassifier());
            triplet.setFirst(widget);
            ijcWidgets.add(widget);
            SceneModel sm = sc.getSceneModel();
            sm.validate();
            sm.repaint();
            Widget nbWidget = sm.findNodeWidget(widget);
            // Undo-stack edits that still reference the deleted instance with this ID are switched
            // to the new handle and visual widget.
            topComponent.updateUndoEvents(fmWidget.getId(), widget, nbWidget);
            // A container comes back with new nested widgets, whose entries are moved likewise.
            if (widget instanceof DesignerContainerHandle) {
                List<IJCWidget.DesignerHandle> nested = new ArrayList<>();
                DesignerContainerHandle<?> container = (DesignerContainerHandle<?>) widget;
                container.collectAllDesignerHandlesInHierarchy(nested);
                for (IJCWidget.DesignerHandle n : nested) {
                    // Each nested handle's visual widget is looked up in the scene model of the
                    // nested container that holds it, not in the outer one.
                    Widget nestedNbWidget = container.findDesignerHandleSceneContainer(n).getSceneModel().findNodeWidget(n);
                    topComponent.updateUndoEvents(n.getID(), n, nestedNbWidget);
                }
            }
        }
        topComponent.designerHandlesAdded(ijcWidgets);
    }

    @Override
    public void redoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        UIUtilities.checkEDT();

        Set<IJCWidget.DesignerHandle> ijcWidgets = new HashSet<IJCWidget.DesignerHandle>();
        for (Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer> triplet : triplets) {
            // The snapshot is retaken before deletion, so the next undo restores the widget as it
            // stood at the time of this redo.
            triplet.setSecond(FormViewTopComponent.toFormsModelWidget(triplet.first(), topComponent.findCurrentSceneContainer(triplet.third())));
            ijcWidgets.add(triplet.first());
        }
        //Deleting the widget causes creating another custom undoable so we have to
        //disable creating a custom undoable here
        FormViewTopComponent.setCreateUndo(false);
        try {
            topComponent.deleteWidgets(ijcWidgets);
        } finally {
            FormViewTopComponent.setCreateUndo(true);
        }
    }

    @Override
    void updateWidget(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget) {
        UIUtilities.checkEDT();

        for (Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer> triplet : triplets) {
            IJCWidget.DesignerHandle ijcW = triplet.first();
            if (widgetId.equals(ijcW.getID())) {
                triplet.setFirst(ijcWidget);
                break;
            }
        }
    }
}
