package com.im.ijc.formview;

import com.im.commons.progress.EnvUtils;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.df.impl.mem.MemView;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneModel;
import com.im.ijc.formview.widgets.panel.WBPanelFactory;
import com.im.ijc.widgets.textfield.WBTextFieldFactory;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.netbeans.api.visual.widget.Widget;
import org.openide.windows.TopComponent;

/**
 * Shared set-up of the form tests: a new form on an in-memory view, shown and active, and small
 * helpers that run on the EDT, where the form designer must be used.
 */
public final class FormTestSupport {

    static {
        // Standalone, each component is a frame of its own; the palette must leave the window
        // focus with the form, as in the platform's window system (the example does the same).
        // Its frame turns unfocusable as the component is put in it: once shown, it has already
        // asked for the focus.
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            Component added = ((ContainerEvent) event).getChild();
            if (event.getID() == ContainerEvent.COMPONENT_ADDED && added instanceof TopComponent
                    && !(added instanceof FormViewTopComponent)) {
                Window window = SwingUtilities.getWindowAncestor(added);
                if (window != null) {
                    window.setFocusableWindowState(false);
                }
            }
        }, AWTEvent.CONTAINER_EVENT_MASK);
    }

    private FormTestSupport() {
    }

    /**
     * Opens a form for a new (empty) view, so it starts in design mode.
     */
    public static FormViewTopComponent openForm() throws Exception {
        MemSchema schema = new MemSchema();
        MemDataTree tree = schema.addDataTree("Tree", "Root");
        tree.getRootEntity().addField("Name", String.class);
        MemView view = tree.addView("Form", "");
        MemResultSet resultSet = new MemResultSet(tree);
        resultSet.addRow("first");
        return openForm(view, resultSet);
    }

    /**
     * Inserts a panel into the scene the way the palette does. Must run on the EDT.
     *
     * @return the new panel, which the insert focuses
     */
    public static IJCWidget.DesignerHandle insertPanel(FormViewTopComponent form, SceneModel scene, int x, int y) {
        scene.insertNewWidget(new WBPanelFactory(), new Point(x, y));
        return form.getFocusedDesignerHandle();
    }

    /**
     * @return the widget's bounds in its scene
     */
    public static Rectangle sceneBounds(SceneModel scene, IJCWidget.DesignerHandle handle) {
        Widget widget = scene.findNodeWidget(handle);
        return widget.convertLocalToScene(widget.getBounds());
    }

    public static void undo(FormViewTopComponent form) throws Exception {
        form.getUndoManager().undo();
    }

    public static void redo(FormViewTopComponent form) throws Exception {
        form.getUndoManager().redo();
    }

    public static boolean canUndo(FormViewTopComponent form) {
        return form.getUndoManager().canUndo();
    }

    public static void close(FormViewTopComponent form) throws Exception {
        if (form != null) {
            onEdt(() -> form.close());
        }
    }

    public static <T> T onEdtGet(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
        } catch (InvocationTargetException ex) {
            // Unwrap, so a failed assertion inside the task reports as itself.
            Throwable cause = ex.getCause();
            if (cause instanceof IllegalStateException && cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (Exception) cause;
        }
        return result.get();
    }

    public interface EdtTask {
        void run() throws Exception;
    }

    public static void onEdt(EdtTask task) throws Exception {
        onEdtGet(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Opens a form for the given view the way the host does. Showing the form attaches its undo
     * listener; activating it makes it the target of the global actions. Waits until the focus is
     * in the form, as it is when a user works in it: the window gets the focus asynchronously, and
     * only then is the focus that the activation asked for handed to the form.
     */
    public static FormViewTopComponent openForm(DFView view, DFResultSet resultSet) throws Exception {
        FormViewTopComponent opened = onEdtGet(() -> {
            FormViewTopComponent form = (FormViewTopComponent) FormViewTCFactory.getDefault()
                    .createViewTC(view, resultSet, EnvUtils.createDefaultEnvironmentRO());
            form.open();
            form.requestActive();
            return form;
        });
        for (int i = 0; i < 50 && !onEdtGet(() -> {
            Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            return owner != null && SwingUtilities.isDescendingFrom(owner, opened);
        }); i++) {
            Thread.sleep(100);
        }
        return opened;
    }

    /**
     * Inserts a text field bound to the field, as dropping the field does. Must run on the EDT.
     */
    public static IJCWidget.DesignerHandle insertTextField(SceneModel scene, DFField field, int x, int y) {
        return scene.insertNewBoundedWidget(new WBTextFieldFactory(), new Point(x, y), Collections.singletonList(field));
    }

    /**
     * @return the field of the form's root entity at that index
     */
    public static DFField rootField(FormViewTopComponent form, int index) {
        return form.getView().getDataTree().getRootVertex().getEntity().getFields().getItems().get(index);
    }

    /**
     * @return the scene inside a container widget
     */
    public static SceneModel nestedScene(IJCWidget.DesignerHandle container) {
        return ((DesignerContainerHandle<?>) container).getSceneContainer().getSceneModel();
    }
}
