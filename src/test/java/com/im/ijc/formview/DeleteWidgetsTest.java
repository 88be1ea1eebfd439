/*
 * Checks that deleting a panel together with a panel nested inside it empties the form, and that
 * one undo brings back both. It also checks that the remove dialog's panel starts with field
 * deletion off when no fields are given.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class DeleteWidgetsTest {

    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void deletedContainerComesBackWithItsNestedWidget() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle outer = FormTestSupport.insertPanel(form, scene, 10, 10);
            // The nested panel goes into the scene inside the outer panel, not into the form's top
            // scene.
            SceneModel nested = ((DesignerContainerHandle<?>) outer).getSceneContainer().getSceneModel();
            IJCWidget.DesignerHandle inner = FormTestSupport.insertPanel(form, nested, 10, 10);
            // getWidgets counts nested widgets too, so both panels are listed.
            assertEquals(2, form.getWidgets().size());

            // The dialog's panel: nothing bound, so deleting fields is off and stays so.
            Set<IJCWidget.DesignerHandle> handles = new HashSet<>(form.getWidgets());
            assertFalse(new RemoveWidgetPanel(form.getView(), Collections.<DFField>emptySet(), handles).isDeleteField());

            // Selected together with its container, the nested panel goes with the container.
            form.deleteWidgets(new LinkedHashSet<>(Arrays.asList(outer, inner)));
            assertTrue(form.getWidgets().isEmpty());

            FormTestSupport.undo(form);
            assertEquals(2, form.getWidgets().size());
            // The top scene holds only the restored outer panel, so its first node is that panel.
            IJCWidget.DesignerHandle restored = scene.getNodes().iterator().next();
            // Its inner scene again holds exactly one node, the nested panel.
            assertEquals(1, ((DesignerContainerHandle<?>) restored).getSceneContainer().getSceneModel().getNodes().size());
        });
    }
}
