package com.im.ijc.formview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.im.df.impl.mem.MemField;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.ui.QueryComponentWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;
import org.netbeans.api.visual.layout.LayoutFactory;

public class QueryTest {

    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void queryableFieldShowsItsQueryComponentAndGetsFocus() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle field = FormTestSupport.insertTextField(scene, FormTestSupport.rootField(form, 0), 10, 10);
            FormTestSupport.insertPanel(form, scene, 10, 100);
            form.switchToMode(ViewMode.QUERY);

            IJCWidget.Queryable queryable = field.getLookup().lookup(IJCWidget.Queryable.class);
            assertNotNull(queryable);
            QueryComponentWidget card = (QueryComponentWidget) LayoutFactory.getActiveCard(scene.findNodeWidget(field));
            assertArrayEquals(new Component[] {queryable.getQueryModeComponent()}, ((Container) card.getComponent()).getComponents());
            // Entering QUERY focuses the widget that has an edit-query component, not the panel.
            assertSame(field, form.getFocusedDesignerHandle());
        });
    }

    @Test
    public void fieldThatIsNotQueryableShowsThePlaceholder() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            MemField name = (MemField) FormTestSupport.rootField(form, 0);
            name.setQueryable(false);
            IJCWidget.DesignerHandle field = FormTestSupport.insertTextField(scene, name, 10, 10);
            form.switchToMode(ViewMode.QUERY);

            QueryComponentWidget card = (QueryComponentWidget) LayoutFactory.getActiveCard(scene.findNodeWidget(field));
            Component shown = ((Container) card.getComponent()).getComponent(0);
            assertNotSame(field.getLookup().lookup(IJCWidget.Queryable.class).getQueryModeComponent(), shown);
            assertEquals("Not queryable", ((JLabel) ((Container) shown).getComponent(0)).getText());
        });
    }
}
