/*
 * Checks that align-left moves three selected panels to the smallest left edge among them, and
 * that one undo restores each original left edge. The panels are selected and the form is made
 * active before the action runs through SystemAction. lefts reads each panel's scene bounds in
 * list order, before and after.
 */
package com.im.ijc.formview.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.FormTestSupport;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.ui.SceneModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.openide.util.actions.SystemAction;

public class AlignActionsTest {

    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void alignLeftAndUndo() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            List<IJCWidget.DesignerHandle> panels = Arrays.asList(
                    FormTestSupport.insertPanel(form, scene, 120, 10),
                    FormTestSupport.insertPanel(form, scene, 40, 330),
                    FormTestSupport.insertPanel(form, scene, 80, 650));
            List<Integer> lefts = lefts(scene, panels);
            // The target is the smallest x, for example 40 when the lefts are 120, 40 and 80.
            int min = Math.min(lefts.get(0), Math.min(lefts.get(1), lefts.get(2)));
            // If the panels already shared a left edge, the assertion after the action would prove
            // nothing.
            assertNotEquals(lefts.get(0), lefts.get(1));

            // The selection decides which handles the action aligns.
            form.setSelectedDesignerHandles(panels, false);
            // The palette opens in a window of its own and may have taken activation meanwhile.
            form.requestActive();
            SystemAction.get(AlignLeftAction.class).performAction();
            assertEquals(Arrays.asList(min, min, min), lefts(scene, panels));

            FormTestSupport.undo(form);
            // lefts still holds the values read before the action, so this compares against the
            // original positions.
            assertEquals(lefts, lefts(scene, panels));
        });
    }

    /**
     * Returns the x of each handle's scene bounds, in the order of the handles.
     */
    private static List<Integer> lefts(SceneModel scene, List<IJCWidget.DesignerHandle> handles) {
        List<Integer> lefts = new ArrayList<>();
        for (IJCWidget.DesignerHandle handle : handles) {
            lefts.add(FormTestSupport.sceneBounds(scene, handle).x);
        }
        return lefts;
    }
}
