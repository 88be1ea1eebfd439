package com.im.ijc.formview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.im.commons.Triplet;
import com.im.commons.progress.EnvUtils;
import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.df.impl.mem.MemView;
import com.im.ijc.core.api.views.IJCWidget.DesignerHandle;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.FormViewTCFactory;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.widgets.panel.WBPanelFactory;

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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.netbeans.api.visual.widget.Widget;

/**
 * Selects one of two widgets with a click and drags it through the scene's own actions, by mouse
 * events sent to the scene's view.
 */
public class MoveWidgetTest {

    private FormViewTopComponent form;

    @After
    public void closeForm() throws Exception {
        if (form != null) {
            onEdt(() -> form.close());
        }
    }

    @Test
    public void clickSelectsAndDragMovesWidget() throws Exception {
        MemSchema schema = new MemSchema();
        MemDataTree tree = schema.addDataTree("Compounds", "Compound");
        tree.getRootEntity().addField("Name", String.class);
        MemView view = tree.addView("Form", "");
        MemResultSet resultSet = new MemResultSet(tree);
        resultSet.addRow("aspirin");

        form = onEdt(() -> {
            FormViewTopComponent tc = (FormViewTopComponent) FormViewTCFactory.getDefault()
                    .createViewTC(view, resultSet, EnvUtils.createDefaultEnvironmentRO());
            tc.open();
            tc.requestActive();
            return tc;
        });
        // The view may be initialized after open returns.
        for (int i = 0; i < 100 && onEdt(() -> form.getSceneModel()) == null; i++) {
            Thread.sleep(50);
        }
        SceneModel scene = onEdt(() -> form.getSceneModel());
        assertNotNull("form has no scene", scene);

        // The MOVE_WIDGET event is fired on the form's private undo/redo support; listening there
        // shows the event itself, not just the undo step made from it.
        List<PropertyChangeEvent> moves = Collections.synchronizedList(new ArrayList<>());
        Field pcsField = FormViewTopComponent.class.getDeclaredField("undoRedoPcs");
        pcsField.setAccessible(true);
        ((PropertyChangeSupport) pcsField.get(form)).addPropertyChangeListener("MOVE_WIDGET", moves::add);

        Widget[] widgets = onEdt(() -> {
            if (form.getMode() != ViewMode.DESIGN) {
                form.switchToMode(ViewMode.DESIGN);
            }
            // Snapping would pull the widget to guide lines; without it the drop point is exact.
            scene.setSnapToEdge(false);
            scene.insertNewWidget(new WBPanelFactory(), new Point(20, 20));
            scene.insertNewWidget(new WBPanelFactory(), new Point(600, 20));
            scene.validate();
            form.setFocusedDesignerHandle(null, false);
            List<Widget> list = new ArrayList<>();
            for (DesignerHandle handle : scene.getNodes()) {
                list.add(scene.findWidget(handle));
            }
            return list.toArray(new Widget[0]);
        });
        assertEquals(2, widgets.length);
        Widget moved = widgets[0];
        DesignerHandle handle = (DesignerHandle) scene.findObject(moved);
        JComponent viewComponent = scene.getView();

        Point start = onEdt(() -> {
            Rectangle r = scene.convertSceneToView(moved.convertLocalToScene(moved.getBounds()));
            return new Point(r.x + r.width / 2, r.y + r.height / 2);
        });
        Point before = onEdt(() -> moved.getPreferredLocation());

        // A click selects the widget.
        mouse(viewComponent, MouseEvent.MOUSE_PRESSED, start, InputEvent.BUTTON1_DOWN_MASK);
        mouse(viewComponent, MouseEvent.MOUSE_RELEASED, start, 0);
        mouse(viewComponent, MouseEvent.MOUSE_CLICKED, start, 0);
        assertEquals(Collections.singleton(handle), onEdt(() -> form.getSelectedDesignerHandles()));

        // Drag by (60, 40) in three steps.
        Point end = new Point(start.x + 60, start.y + 40);
        mouse(viewComponent, MouseEvent.MOUSE_PRESSED, start, InputEvent.BUTTON1_DOWN_MASK);
        mouse(viewComponent, MouseEvent.MOUSE_DRAGGED, new Point(start.x + 10, start.y + 5), InputEvent.BUTTON1_DOWN_MASK);
        mouse(viewComponent, MouseEvent.MOUSE_DRAGGED, new Point(start.x + 30, start.y + 20), InputEvent.BUTTON1_DOWN_MASK);
        mouse(viewComponent, MouseEvent.MOUSE_DRAGGED, end, InputEvent.BUTTON1_DOWN_MASK);
        mouse(viewComponent, MouseEvent.MOUSE_RELEASED, end, 0);

        Point expected = new Point(before.x + 60, before.y + 40);
        assertEquals(expected, onEdt(() -> moved.getPreferredLocation()));
        assertEquals(1, moves.size());
        @SuppressWarnings("unchecked")
        Map<String, Triplet<Widget, Point, Point>> reported =
                (Map<String, Triplet<Widget, Point, Point>>) moves.get(0).getNewValue();
        assertEquals(Collections.singleton(handle.getID()), reported.keySet());
        Triplet<Widget, Point, Point> entry = reported.get(handle.getID());
        assertTrue(entry.first() == moved);
        assertEquals(before, entry.second());
        assertEquals(expected, entry.third());
    }

    private static void mouse(JComponent target, int id, Point at, int modifiersEx) throws Exception {
        int clickCount = id == MouseEvent.MOUSE_DRAGGED ? 0 : 1;
        MouseEvent event = new MouseEvent(target, id, System.currentTimeMillis(), modifiersEx,
                at.x, at.y, clickCount, false, MouseEvent.BUTTON1);
        onEdt(() -> {
            target.dispatchEvent(event);
            return null;
        });
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }
}
