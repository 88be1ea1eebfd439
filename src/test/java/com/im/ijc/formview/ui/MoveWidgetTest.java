/*
 * Checks selecting and dragging in the form scene with synthetic mouse events sent to its Swing
 * view. A press, release and click select the first of two panels. A press, three drags and a
 * release then move it by (60, 40), and a second drag past the top-left clamps it at the origin. A
 * listener attached by reflection to the form's undoRedoPcs collects MOVE_WIDGET events; the test
 * checks that the one drag produced exactly one event with the right ID, widget and locations.
 * Scene state is read only inside onEdt and onEdtGet calls.
 */
package com.im.ijc.formview.ui;

import static com.im.ijc.formview.FormTestSupport.onEdt;
import static com.im.ijc.formview.FormTestSupport.onEdtGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.im.commons.Triplet;
import com.im.ijc.core.api.views.IJCWidget.DesignerHandle;
import com.im.ijc.formview.FormTestSupport;
import com.im.ijc.formview.FormViewTopComponent;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.junit.After;
import org.junit.Test;
import org.netbeans.api.visual.widget.Widget;

/**
 * Selects one of two widgets with a click and drags it through the scene's own actions, by mouse
 * events sent to the scene's view.
 */
public class MoveWidgetTest {

    /**
     * Kept in a field so that closeForm can close it after the test.
     */
    private FormViewTopComponent form;

    @After
    public void closeForm() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void clickSelectsAndDragMovesWidget() throws Exception {
        form = FormTestSupport.openForm();
        SceneModel scene = onEdtGet(() -> form.getSceneModel());

        // MOVE_WIDGET is fired on the form's private undo/redo support; listening there sees the
        // event itself, not only the undo step made from it.
        List<PropertyChangeEvent> moves = Collections.synchronizedList(new ArrayList<>());
        // The list is synchronized because events may be added on the EDT while the test thread
        // reads it; getDeclaredField throws if the field name no longer exists.
        Field pcsField = FormViewTopComponent.class.getDeclaredField("undoRedoPcs");
        // Needed to read the private field.
        pcsField.setAccessible(true);
        ((PropertyChangeSupport) pcsField.get(form)).addPropertyChangeListener("MOVE_WIDGET", moves::add);

        DesignerHandle handle = onEdtGet(() -> {
            // Snapping would pull the widget to guide lines; without it the drop point is exact.
            scene.setSnapToEdge(false);
            DesignerHandle first = FormTestSupport.insertPanel(form, scene, 20, 20);
            FormTestSupport.insertPanel(form, scene, 600, 20);
            // Inserting selects the new widget; start from an empty selection.
            form.setFocusedDesignerHandle(null, false);
            return first;
        });
        Widget moved = onEdtGet(() -> scene.findWidget(handle));
        JComponent view = onEdtGet(() -> scene.getView());
        Point start = onEdtGet(() -> {
            // Bounds go from the widget's local coordinates to scene coordinates to view
            // coordinates, and the point is their centre with integer division, for example (20,
            // 20, 200, 100) gives (120, 70).
            Rectangle r = scene.convertSceneToView(moved.convertLocalToScene(moved.getBounds()));
            return new Point(r.x + r.width / 2, r.y + r.height / 2);
        });
        // The checks below add the view offset unchanged to this scene location, so they treat a
        // view offset as the same scene offset.
        Point before = onEdtGet(() -> moved.getPreferredLocation());

        // Press, release and clicked make a full click; only the press carries the button-down
        // mask.
        mouse(view, MouseEvent.MOUSE_PRESSED, start, InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_RELEASED, start, 0);
        mouse(view, MouseEvent.MOUSE_CLICKED, start, 0);
        assertEquals(Collections.singleton(handle), onEdtGet(() -> form.getSelectedDesignerHandles()));

        // The drop point is 60 right and 40 down from the centre where the drag starts.
        Point end = new Point(start.x + 60, start.y + 40);
        mouse(view, MouseEvent.MOUSE_PRESSED, start, InputEvent.BUTTON1_DOWN_MASK);
        // The drag moves in three steps, with the button mask held, before the release.
        mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(start.x + 10, start.y + 5), InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(start.x + 30, start.y + 20), InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, end, InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_RELEASED, end, 0);

        Point expected = new Point(before.x + 60, before.y + 40);
        assertEquals(expected, onEdtGet(() -> moved.getPreferredLocation()));
        // The whole drag, with its three steps, must give one MOVE_WIDGET event rather than one
        // per step.
        assertEquals(1, moves.size());
        @SuppressWarnings("unchecked")
        Map<String, Triplet<Widget, Point, Point>> reported =
                (Map<String, Triplet<Widget, Point, Point>>) moves.get(0).getNewValue();
        assertEquals(Collections.singleton(handle.getID()), reported.keySet());
        Triplet<Widget, Point, Point> entry = reported.get(handle.getID());
        assertSame(moved, entry.first());
        assertEquals(before, entry.second());
        assertEquals(expected, entry.third());

        // Dragged past the scene's top-left corner with snapping off, it stops at the corner.
        Point past = new Point(end.x - 300, end.y - 300);
        mouse(view, MouseEvent.MOUSE_PRESSED, end, InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(end.x - 10, end.y - 10), InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_DRAGGED, past, InputEvent.BUTTON1_DOWN_MASK);
        mouse(view, MouseEvent.MOUSE_RELEASED, past, 0);
        // new Point() is (0, 0); scene bounds are checked here rather than the preferred location.
        assertEquals(new Point(), onEdtGet(() -> FormTestSupport.sceneBounds(scene, handle).getLocation()));
    }

    private static void mouse(JComponent target, int id, Point at, int modifiersEx) throws Exception {
        // Drag events carry no click count, while press, release and clicked carry one.
        int clickCount = id == MouseEvent.MOUSE_DRAGGED ? 0 : 1;
        MouseEvent event = new MouseEvent(target, id, System.currentTimeMillis(), modifiersEx,
                at.x, at.y, clickCount, false, MouseEvent.BUTTON1);
        // Each event goes through the view's normal dispatch on the EDT, so the scene's own
        // actions handle it.
        onEdt(() -> target.dispatchEvent(event));
    }
}
