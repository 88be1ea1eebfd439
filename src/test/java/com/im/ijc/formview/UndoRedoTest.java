/*
 * Checks the form designer's undo and redo history by driving a form on the EDT through
 * FormTestSupport helpers. Each test makes changes (insert, move, delete, showing the form again)
 * and then steps back and forth, checking widget counts and preferred locations. The move helper
 * changes the scene first and then reports the old and new location to the form through
 * designerHandlesMoved; the tests count that as one undo step. tearDown closes whichever form the
 * test stored in the field.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.commons.Triplet;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.netbeans.api.visual.widget.Widget;

public class UndoRedoTest {

    /**
     * Held in a field so that tearDown can close the form even when an assertion inside the EDT
     * task fails.
     */
    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void undoAndRedoOfInsertAndMove() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(form, scene, 20, 20);
            assertTrue("insert is undoable", FormTestSupport.canUndo(form));

            Point from = scene.findNodeWidget(panel).getPreferredLocation();
            Point to = move(scene, panel, 40, 30);

            // The first undo reverts only the move, so the panel keeps its handle and returns to
            // the location it had before the move; the second undo removes the insert.
            FormTestSupport.undo(form);
            assertEquals(from, scene.findNodeWidget(panel).getPreferredLocation());
            FormTestSupport.undo(form);
            assertTrue(form.getWidgets().isEmpty());

            // The redos replay the insert and then the move.
            FormTestSupport.redo(form);
            FormTestSupport.redo(form);
            assertEquals(1, form.getWidgets().size());
            // Redo re-creates the panel as a new handle, which must be at the moved place.
            IJCWidget.DesignerHandle restored = form.getWidgets().get(0);
            assertEquals(to, scene.findNodeWidget(restored).getPreferredLocation());
        });
    }

    @Test
    public void undoOfPanelDeletionKeepsHistoryOfNestedField() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(form, form.getSceneModel(), 20, 20);
            SceneModel nested = FormTestSupport.nestedScene(panel);
            IJCWidget.DesignerHandle field = FormTestSupport.insertTextField(nested, FormTestSupport.rootField(form, 0), 10, 10);
            Point from = nested.findNodeWidget(field).getPreferredLocation();
            move(nested, field, 30, 20);
            // The panel and the field's move are gone after this; the two undos below bring them
            // back in reverse order.
            form.deleteWidgets(Collections.singleton(panel));

            // Undo re-creates the panel, its scene and the field as new objects.
            FormTestSupport.undo(form);
            // The second undo reverts the field's move, so the move's history has to survive the
            // deletion of its panel.
            FormTestSupport.undo(form);
            SceneModel restoredScene = FormTestSupport.nestedScene(form.getWidgets().get(0));
            // Relies on getWidgets listing the nested field second, after its panel.
            IJCWidget.DesignerHandle restoredField = form.getWidgets().get(1);
            assertEquals(from, restoredScene.findNodeWidget(restoredField).getPreferredLocation());
            // The third undo reverts the field's insert, which empties the re-created nested scene
            // rather than the old one.
            FormTestSupport.undo(form);
            assertTrue(restoredScene.getNodes().isEmpty());
        });
    }

    @Test
    public void formShownAgainRecordsEachChangeOnce() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            // The window system shows the form again, e.g. when its tab is selected once more.
            form.componentShowingImpl();
            FormTestSupport.insertPanel(form, form.getSceneModel(), 20, 20);
            FormTestSupport.undo(form);
            assertTrue(form.getWidgets().isEmpty());
            // One insert must leave exactly one entry, so after one undo nothing is left; a
            // doubled entry would keep canUndo true.
            assertFalse("one insert, one undo entry", FormTestSupport.canUndo(form));
        });
    }

    /**
     * Moves the widget as a finished drag does it: the scene moves, the form hears of it.
     *
     * @return the new location
     */
    private Point move(SceneModel scene, IJCWidget.DesignerHandle handle, int dx, int dy) {
        Widget widget = scene.findNodeWidget(handle);
        Point from = widget.getPreferredLocation();
        // The target is the current location shifted by the offsets, for example (20, 20) with dx
        // 40 and dy 30 gives (60, 50).
        Point to = new Point(from.x + dx, from.y + dy);
        Map<Widget, Point> positions = new HashMap<>();
        positions.put(widget, to);
        // The scene is moved before the form is told, so the location the form sees already
        // matches the entry.
        scene.moveWidgets(positions);
        Map<String, Triplet<Widget, Point, Point>> moved = new HashMap<>();
        // Keyed by handle ID; the triplet holds the widget, its old location and its new location,
        // which is the shape designerHandlesMoved takes.
        moved.put(handle.getID(), new Triplet<>(widget, from, to));
        form.designerHandlesMoved(moved);
        return to;
    }
}
