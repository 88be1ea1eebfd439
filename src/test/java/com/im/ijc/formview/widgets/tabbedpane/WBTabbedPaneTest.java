/*
 * Builds an in-memory schema with one tree, one field and one row. It then runs two EDT sessions
 * on views of that tree. The first opens a form, inserts a tabbed pane, adds a second tab, puts a
 * panel into it, records the panel's position and saves; the view's save callback keeps the XML.
 * The second opens a new view made from that XML and checks the tab count, that the first tab is
 * empty, and the panel's factory ID and position.
 */
package com.im.ijc.formview.widgets.tabbedpane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.commons.progress.EnvUtils;
import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.df.impl.mem.MemView;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.FormViewTCFactory;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.widgets.panel.WBPanelFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A widget put into the second tab of a tabbed pane is saved with that tab and restored into it.
 */
public class WBTabbedPaneTest {

    private static FormViewTopComponent open(MemView view, MemResultSet rs) {
        // The form is created through FormViewTCFactory with a read-only environment and opened
        // before use.
        FormViewTopComponent tc = (FormViewTopComponent) FormViewTCFactory.getDefault()
                .createViewTC(view, rs, EnvUtils.createDefaultEnvironmentRO());
        tc.open();
        return tc;
    }

    private static WBTabbedPane onlyTabbedPane(FormViewTopComponent tc) {
        // Assumes the root scene holds only the tabbed pane and casts its first node.
        return (WBTabbedPane) tc.getSceneModel().getNodes().iterator().next();
    }

    private static List<SceneContainer> tabs(WBTabbedPane pane) {
        List<SceneContainer> tabs = new ArrayList<>();
        // Copies the iterable of scene containers, one per tab, in their order.
        pane.getAllSceneContainers().forEach(tabs::add);
        return tabs;
    }

    @Test
    public void widgetInSecondTabIsRestoredThere() throws Exception {
        MemSchema schema = new MemSchema();
        MemDataTree tree = schema.addDataTree("Compounds", "Compound");
        tree.getRootEntity().addField("Name", String.class);
        MemResultSet rs = new MemResultSet(tree);
        rs.addRow("Aspirin");
        MemView view = tree.addView("Form", "");
        // One-element arrays carry values out of the invokeAndWait lambdas, since captured locals
        // must be effectively final.
        String[] saved = new String[1];
        view.setOnSave(xml -> saved[0] = xml);
        Rectangle[] placed = new Rectangle[1];

        SwingUtilities.invokeAndWait(() -> {
            FormViewTopComponent tc = open(view, rs);
            tc.getSceneModel().insertNewWidget(new WBTabbedPaneFactory(), new Point(10, 10));
            WBTabbedPane pane = onlyTabbedPane(tc);
            // A newly inserted tabbed pane has exactly one tab.
            assertEquals(1, tabs(pane).size());
            SceneContainer second = pane.addTab("Second");
            second.getSceneModel().insertNewWidget(new WBPanelFactory(), new Point(30, 40));
            IJCWidget.DesignerHandle panel = second.getDesignerHandles().iterator().next();
            // The position comes from the second tab's visual handle and is compared again after
            // the restore.
            placed[0] = second.toVisualWidgetHandle(panel).getPosition();
            tc.save();
            tc.close();
        });
        // An empty or missing save would make the second session open a blank form.
        assertTrue("form saved", saved[0] != null && !saved[0].isEmpty());

        // The saved XML becomes the configuration of a second view on the same tree and result
        // set.
        MemView restoredView = tree.addView("Restored", saved[0]);
        SwingUtilities.invokeAndWait(() -> {
            FormViewTopComponent tc = open(restoredView, rs);
            List<SceneContainer> tabs = tabs(onlyTabbedPane(tc));
            assertEquals(2, tabs.size());
            assertTrue(tabs.get(0).getDesignerHandles().isEmpty());
            assertEquals(1, tabs.get(1).getDesignerHandles().size());
            IJCWidget.DesignerHandle panel = tabs.get(1).getDesignerHandles().iterator().next();
            // The restored widget must come from the panel factory, whose ID is
            // "panelWidgetFactory".
            assertEquals("panelWidgetFactory", panel.getFactoryId());
            assertEquals(placed[0], tabs.get(1).toVisualWidgetHandle(panel).getPosition());
            tc.close();
        });
    }
}
