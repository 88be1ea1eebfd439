/*
 * Checks two browse-mode behaviours of a form. First, text fields follow the result set's current
 * row, whether it is set directly, by the go-to-first-row action or by the Down key. Second, Tab
 * moves between the fields. The form is opened with an in-memory result set, and a second row is
 * appended to it. Two text fields for the same root field are then placed one above the other in
 * design mode before the form switches to browse mode. All scene and Swing work runs inside one
 * event-thread block.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.im.df.api.dml.DFResultSet;
import com.im.df.impl.mem.MemResultSet;
import com.im.ijc.core.api.actions.GotoFirstRowAction;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;
import org.openide.util.actions.SystemAction;

public class BrowseTest {

    /**
     * Kept in a field so that tearDown can close the form after a failed assertion too.
     */
    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void fieldsShowTheCurrentRowAndTabMovesOn() throws Exception {
        form = FormTestSupport.openForm();
        ((MemResultSet) form.getResultSet()).addRow("second");
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle first = FormTestSupport.insertTextField(scene, FormTestSupport.rootField(form, 0), 10, 10);
            // Both fields show the same field, so they differ only in position: 10 and 100 pixels
            // from the top.
            IJCWidget.DesignerHandle second = FormTestSupport.insertTextField(scene, FormTestSupport.rootField(form, 0), 10, 100);
            form.switchToMode(ViewMode.BROWSE);
            JTextField shown = (JTextField) first.getBrowseModeComponent();
            assertEquals("first", shown.getText());

            DFResultSet.VertexState rows = form.getResultSet().getRootVertexState();
            // Changing the selection alone must refresh the component already on screen.
            IJCCoreUtils.setNewSelection(rows, 1);
            assertEquals("second", shown.getText());
            SystemAction.get(GotoFirstRowAction.class).performAction();
            assertEquals("first", shown.getText());

            // The Down key on the scene goes to the next row.
            JComponent view = scene.getView();
            view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            // GotoFirstRow left row 0 current, so one Down press lands on row 1.
            assertEquals(1, rows.getCurrentRow());
            assertEquals("second", ((JTextField) second.getBrowseModeComponent()).getText());

            // Tab goes from the upper field to the lower one and wraps around; from the scene
            // itself it goes to the first field.
            scene.validate();
            // The scene is validated first so the fields are laid out before the policy is asked.
            FocusTraversalPolicy tab = view.getFocusTraversalPolicy();
            Component upper = first.getBrowseModeComponent();
            Component lower = second.getBrowseModeComponent();
            assertSame(upper, tab.getComponentAfter(view, view));
            assertSame(lower, tab.getComponentAfter(view, upper));
            // After the last field, traversal wraps back to the first.
            assertSame(upper, tab.getComponentAfter(view, lower));
            assertSame(upper, tab.getComponentBefore(view, lower));
        });
    }
}
