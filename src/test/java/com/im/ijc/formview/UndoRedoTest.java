package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.commons.Triplet;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.netbeans.api.visual.widget.Widget;

public class UndoRedoTest {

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

            // Moved as a finished drag does it: the scene moves, the form hears of it.
            Widget widget = scene.findNodeWidget(panel);
            Point from = widget.getPreferredLocation();
            Point to = new Point(from.x + 40, from.y + 30);
            Map<Widget, Point> positions = new HashMap<>();
            positions.put(widget, to);
            scene.moveWidgets(positions);
            Map<String, Triplet<Widget, Point, Point>> moved = new HashMap<>();
            moved.put(panel.getID(), new Triplet<>(widget, from, to));
            form.designerHandlesMoved(moved);

            FormTestSupport.undo(form);
            assertEquals(from, scene.findNodeWidget(panel).getPreferredLocation());
            FormTestSupport.undo(form);
            assertTrue(form.getWidgets().isEmpty());

            FormTestSupport.redo(form);
            FormTestSupport.redo(form);
            assertEquals(1, form.getWidgets().size());
            // Redo re-creates the panel as a new handle, which must be at the moved place.
            IJCWidget.DesignerHandle restored = form.getWidgets().get(0);
            assertEquals(to, scene.findNodeWidget(restored).getPreferredLocation());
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
            assertFalse("one insert, one undo entry", FormTestSupport.canUndo(form));
        });
    }
}
