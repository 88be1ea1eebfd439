/*
 * Undo entry for the creation of one widget in the form designer: undo deletes it and redo
 * rebuilds it. Undo snapshots the widget into its forms-model form and redo restores that
 * snapshot, so redo relies on a preceding undo. Each redo yields a new designer handle, so
 * redo-stack edits are told of it through updateRedoEvents, and updateWidget lets this edit adopt
 * a newer handle with the same ID. Every method checks that it runs on the event dispatch thread.
 */
package com.im.ijc.formview;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.support.DFUndoRedoException;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.ui.SceneModel;

import java.util.Collections;

import net.jcip.annotations.GuardedBy;

import org.netbeans.api.visual.widget.Widget;

final class CreateWidgetUndoableEdit extends WidgetUndoableEdit {

    private final FormViewTopComponent topComponent;
    @GuardedBy ("EDT")
    private IJCWidget.DesignerHandle ijcWidget;
    private final VisualWidgetHandle widgetHandle;
    private final SceneContainer sceneContainer;
    @GuardedBy ("EDT")
    private AbstractWidget fmWidget;

    CreateWidgetUndoableEdit(String presentationName,
                FormViewTopComponent topComponent, IJCWidget.DesignerHandle ijcWidget,
                VisualWidgetHandle widgetHandle, SceneContainer sceneContainer) {
        super(presentationName, topComponent.getSchema().getLockable());
        this.topComponent = topComponent;
        this.ijcWidget = ijcWidget;
        this.widgetHandle = widgetHandle;
        this.sceneContainer = sceneContainer;
    }

    @Override
    public void undoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        UIUtilities.checkEDT();

        // The snapshot must be taken before deleteWidgets, while the widget and its visual handle
        // still exist, because redo has nothing to restore without it.
        fmWidget = FormViewTopComponent.toFormsModelWidget(ijcWidget, widgetHandle);
        //Deleting the widget causes creating another custom undoable so we have to
        //disable creating a custom undoable here
        FormViewTopComponent.setCreateUndo(false);
        try {
            topComponent.deleteWidgets(Collections.singleton(ijcWidget));
        } finally {
            // Restored in finally so that a failed delete does not leave undo recording switched
            // off for the whole designer.
            FormViewTopComponent.setCreateUndo(true);
        }
    }

    @Override
    public void redoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        UIUtilities.checkEDT();

        // The original container may have been replaced since undo, so the current one is looked
        // up from it.
        SceneContainer sc = topComponent.findCurrentSceneContainer(sceneContainer);
        ijcWidget = sc.restoreWidget(fmWidget, topComponent.getView(), topComponent.getClassifier());
        SceneModel sm = sc.getSceneModel();
        sm.validate();
        sm.repaint();
        topComponent.updateRedoEvents(fmWidget.getId(), ijcWidget, sm.findNodeWidget(ijcWidget));
        topComponent.designerHandlesAdded(Collections.singleton(ijcWidget));
    }

    @Override
    void updateWidget(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget) {
        UIUtilities.checkEDT();

        if (widgetId.equals(this.ijcWidget.getID())) {
            this.ijcWidget = ijcWidget;
        }
    }

}
