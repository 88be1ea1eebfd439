/*
 * Checks that switching the form between DESIGN, QUERY and BROWSE moves the top scene, the scene
 * nested in a panel and the widgets in both to the matching tool and card. It then checks that
 * CODE mode swaps the scene out of the form and back, and that CODE is no longer offered once the
 * schema's script rights are off. assertShows maps each mode to the card the widget's node must
 * show.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.im.df.impl.mem.MemSchema;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.ui.DesignComponentWidget;
import com.im.ijc.formview.ui.QueryComponentWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.Widget;

public class SwitchModesTest {

    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void everyWidgetFollowsTheModeAndCodeNeedsScriptRights() throws Exception {
        form = FormTestSupport.openForm();
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(form, scene, 10, 10);
            SceneModel nested = FormTestSupport.nestedScene(panel);
            // The top-level field is placed below the panel.
            IJCWidget.DesignerHandle top = FormTestSupport.insertTextField(scene, FormTestSupport.rootField(form, 0), 10, 300);
            IJCWidget.DesignerHandle inner = FormTestSupport.insertTextField(nested, FormTestSupport.rootField(form, 0), 5, 5);

            // The loop ends in DESIGN, the mode the CODE checks start from.
            for (ViewMode mode : new ViewMode[] {ViewMode.QUERY, ViewMode.BROWSE, ViewMode.DESIGN}) {
                form.switchToMode(mode);
                assertEquals(mode, form.getMode());
                // Each scene's active tool is named by the mode's toString, in the nested scene
                // too.
                assertEquals(mode.toString(), scene.getActiveTool());
                assertEquals(mode.toString(), nested.getActiveTool());
                assertShows(scene, top, mode);
                assertShows(nested, inner, mode);
            }

            // CODE swaps the scene for the code editor and back.
            assertTrue(Arrays.asList(form.getSupportedModes()).contains(ViewMode.CODE));
            form.switchToMode(ViewMode.CODE);
            // In CODE the scene's root component is no longer inside the form.
            assertFalse(form.isAncestorOf(form.getSceneContainer().getRootComponent()));
            form.switchToMode(ViewMode.DESIGN);
            assertTrue(form.isAncestorOf(form.getSceneContainer().getRootComponent()));

            ((MemSchema) form.getView().getDataTree().getSchema()).setScriptRights(false);
            // Without script rights CODE drops out and the remaining modes come in the order
            // DESIGN, QUERY, BROWSE.
            assertEquals(Arrays.asList(ViewMode.DESIGN, ViewMode.QUERY, ViewMode.BROWSE), Arrays.asList(form.getSupportedModes()));
        });
    }

    /** The widget's node shows the card of the mode: renderer, query component or browse component. */
    private static void assertShows(SceneModel scene, IJCWidget.DesignerHandle handle, ViewMode mode) {
        // The node widget of the handle holds one card per mode; only the active one is checked.
        Widget card = LayoutFactory.getActiveCard(scene.findNodeWidget(handle));
        if (mode == ViewMode.DESIGN) {
            assertTrue(card instanceof DesignComponentWidget);
        } else if (mode == ViewMode.QUERY) {
            assertTrue(card instanceof QueryComponentWidget);
        } else {
            // In BROWSE the card must wrap the very browse-mode component of the widget, checked
            // by identity.
            assertSame(handle.getBrowseModeComponent(), ((ComponentWidget) card).getComponent());
        }
    }
}
