/*
 * Checks QUERY mode of the form designer: which component each widget's node shows, which widget
 * gets the focus, and how Tab moves between query fields. Each test builds widgets in DESIGN mode
 * through FormTestSupport, switches the form to QUERY, and then inspects the active card of the
 * widget's node and the keyboard focus. Fields are made not queryable through the in-memory
 * field's setQueryable.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.im.df.impl.mem.MemEntity;
import com.im.df.impl.mem.MemField;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.ui.QueryComponentWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;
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
            // The panel is inserted after the field, so it is the focused widget just before the
            // mode switch.
            FormTestSupport.insertPanel(form, scene, 10, 100);
            form.switchToMode(ViewMode.QUERY);

            IJCWidget.Queryable queryable = field.getLookup().lookup(IJCWidget.Queryable.class);
            assertNotNull(queryable);
            // In QUERY the node widget's active card is a QueryComponentWidget wrapping a Swing
            // container.
            QueryComponentWidget card = (QueryComponentWidget) LayoutFactory.getActiveCard(scene.findNodeWidget(field));
            // That container holds exactly one component, the widget's query-mode component.
            assertArrayEquals(new Component[] {queryable.getQueryModeComponent()}, ((Container) card.getComponent()).getComponents());
            // Entering QUERY focuses the widget that has an edit-query component, not the panel.
            assertSame(field, form.getFocusedDesignerHandle());
        });
    }

    @Test
    public void enteringQueryFocusesAQueryFieldAndTabGoesToTheNextOne() throws Exception {
        form = FormTestSupport.openForm();
        IJCWidget.DesignerHandle[] fields = FormTestSupport.onEdtGet(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle upper = FormTestSupport.insertTextField(scene, FormTestSupport.rootField(form, 0), 10, 10);
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(form, scene, 10, 100);
            // The nested field is bound to the same Name field as the upper one.
            IJCWidget.DesignerHandle nested = FormTestSupport.insertTextField(FormTestSupport.nestedScene(panel), FormTestSupport.rootField(form, 0), 10, 10);
            // Focused last, but with no query field: its bound field is not queryable.
            MemField weight = ((MemEntity) form.getView().getDataTree().getRootVertex().getEntity()).addField("Weight", Double.class);
            // Set before its widget is inserted, so that widget has no query field in QUERY.
            weight.setQueryable(false);
            FormTestSupport.insertTextField(scene, weight, 10, 500);
            form.switchToMode(ViewMode.QUERY);
            // Only the two queryable fields are returned; the weight widget is not checked
            // further.
            return new IJCWidget.DesignerHandle[] {upper, nested};
        });
        Component upperQuery = fields[0].getLookup().lookup(IJCWidget.Queryable.class).getEditQueryComponent();
        Component nestedQuery = fields[1].getLookup().lookup(IJCWidget.Queryable.class).getEditQueryComponent();
        // Waits up to 50 times 100 ms for the focus, which arrives asynchronously, to reach the
        // upper field's edit-query component; the loop ends without failing and the assertion
        // below reports a timeout.
        for (int i = 0; i < 50 && FormTestSupport.onEdtGet(() -> focusOwner() != upperQuery); i++) {
            Thread.sleep(100);
        }
        FormTestSupport.onEdt(() -> {
            assertSame(upperQuery, focusOwner());
            // Tab goes from query field to query field, into the panel and around.
            JComponent view = form.getSceneModel().getView();
            FocusTraversalPolicy tab = view.getFocusTraversalPolicy();
            // Traversal runs through the scene view's focus traversal policy, from the top-level
            // field into the field inside the panel.
            assertSame(nestedQuery, tab.getComponentAfter(view, upperQuery));
            // From the last query field Tab wraps back to the first, skipping the non-queryable
            // weight field.
            assertSame(upperQuery, tab.getComponentAfter(view, nestedQuery));
            assertSame(upperQuery, tab.getComponentBefore(view, nestedQuery));
        });
    }

    /**
     * Read on the EDT by the callers, where the focus manager's state is kept.
     */
    private static Component focusOwner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    @Test
    public void fieldThatIsNotQueryableShowsThePlaceholder() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            MemField name = (MemField) FormTestSupport.rootField(form, 0);
            // Made not queryable before its widget is inserted.
            name.setQueryable(false);
            IJCWidget.DesignerHandle field = FormTestSupport.insertTextField(scene, name, 10, 10);
            form.switchToMode(ViewMode.QUERY);

            QueryComponentWidget card = (QueryComponentWidget) LayoutFactory.getActiveCard(scene.findNodeWidget(field));
            Component shown = ((Container) card.getComponent()).getComponent(0);
            // The card shows something other than the widget's own query-mode component.
            assertNotSame(field.getLookup().lookup(IJCWidget.Queryable.class).getQueryModeComponent(), shown);
            // The first child of the shown placeholder is a label reading "Not queryable".
            assertEquals("Not queryable", ((JLabel) ((Container) shown).getComponent(0)).getText());
        });
    }
}
