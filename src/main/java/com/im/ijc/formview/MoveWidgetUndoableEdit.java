/*
 * Undoable edit for moving scene widgets: each widget id maps to a triplet of the widget, its
 * position before the move and its position after. Undo moves every widget to its second point and
 * redo to its third, in one moveWidgets call on the scene model. updateWidget swaps in a
 * re-created widget for an id and follows it to its scene.
 */
package com.im.ijc.formview;

import com.im.commons.Triplet;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFLockable;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.support.DFUndoRedoException;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.visual.widget.Widget;

final class MoveWidgetUndoableEdit extends WidgetUndoableEdit {
    private SceneModel sceneModel;
    private final Map<String, Triplet<Widget, Point, Point>> widgets;

    MoveWidgetUndoableEdit(String presentationName, DFLockable lockable, Map<String, Triplet<Widget, Point, Point>> widgets) {
        super(presentationName, lockable);
        // The map must not be empty; the scene model comes from the first entry's widget and is
        // cast to SceneModel.
        this.sceneModel = (SceneModel) widgets.values().iterator().next().first().getScene();
        this.widgets = widgets;
    }

    public void undoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        Map<Widget, Point> oldPositions = new HashMap<>();
        for (Triplet<Widget, Point, Point> value : widgets.values()) {
            oldPositions.put(value.first(), value.second());
        }
        moveTo(oldPositions);
    }

    public void redoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        Map<Widget, Point> newPositions = new HashMap<>();
        for (Triplet<Widget, Point, Point> value : widgets.values()) {
            newPositions.put(value.first(), value.third());
        }
        moveTo(newPositions);
    }

    private void moveTo(Map<Widget, Point> positions) {
        // Moving requires the event dispatch thread; checkEDT guards this before the scene
        // changes.
        UIUtilities.checkEDT();
        sceneModel.moveWidgets(positions);
    }

    @Override
    void updateWidget(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget) {
        // Only the first entry whose key equals widgetId is updated; replacing sceneModel affects
        // every later undo or redo for all entries.
        for (Map.Entry<String, Triplet<Widget, Point, Point>> entry : widgets.entrySet()) {
            if (widgetId.equals(entry.getKey())) {
                entry.getValue().setFirst(nbWidget);
                // A re-created widget may live in a re-created scene (the nested scene of a
                // restored panel).
                sceneModel = (SceneModel) nbWidget.getScene();
                break;
            }
        }
    }
}
