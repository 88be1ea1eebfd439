/*
 * Checks that saving a form and opening a new view with the saved configuration gives back the
 * same widgets and scene settings. Each widget is turned into a text line by describe, keyed by
 * its ID, so the two forms can be compared as maps. A second test saves a table bound to two
 * fields and checks its rows in BROWSE after the restore.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Iterables;
import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemField;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.df.impl.mem.MemView;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.ui.SceneModel;
import com.im.ijc.widgets.table.WBTableFactory;

import java.awt.Color;
import java.awt.Point;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class SaveRestoreTest {

    /**
     * The form that is built and saved; closed in tearDown with the restored one.
     */
    private FormViewTopComponent form;
    /**
     * The form opened from the saved configuration.
     */
    private FormViewTopComponent restored;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
        FormTestSupport.close(restored);
    }

    @Test
    public void savedWidgetsAndSceneSettingsAreRestored() throws Exception {
        MemDataTree tree = new MemSchema().addDataTree("Tree", "Root");
        MemField name = tree.getRootEntity().addField("Name", String.class);
        MemView view = tree.addView("Form", "");
        MemResultSet resultSet = new MemResultSet(tree);
        resultSet.addRow("first");
        form = FormTestSupport.openForm(view, resultSet);
        // Filled inside the EDT task and read afterwards by the test thread.
        Map<String, String> saved = new TreeMap<>();
        FormTestSupport.onEdt(() -> {
            // The border size is the one new widgets get, so it is set before they are inserted.
            SceneContainer sc = form.getSceneContainer();
            // With 9 set first, all three widgets below are made with border 9.
            sc.setBorderSize(9);
            SceneModel scene = form.getSceneModel();
            FormTestSupport.insertTextField(scene, name, 20, 20);
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(form, scene, 200, 30);
            FormTestSupport.insertTextField(FormTestSupport.nestedScene(panel), name, 15, 25);
            // Widgets keep the border they were made with when the scene's border size changes.
            sc.setBorderSize(4);
            // The new border size 4, background and spacing are scene settings saved along with
            // the widgets.
            sc.setSceneBackground(Color.ORANGE);
            // Toggles whatever the starting value is, so the restore must keep a value that
            // differs from the default.
            sc.setInternalBorderSpacingOn(!sc.isInternalBorderSpacingOn(), true);
            // Described before saving, while the widgets have their border of 9 and the scene
            // already has 4.
            saved.putAll(describe(form));
            form.save();
        });
        // Three widgets: the top text field, the panel and the text field nested in it.
        assertEquals(3, saved.size());

        // A second view of the same tree gets the original view's saved configuration and the same
        // result set.
        restored = FormTestSupport.openForm(tree.addView("Restored", view.getItemContent().getConfiguration()), resultSet);
        FormTestSupport.onEdt(() -> {
            // Same IDs, types, scene bounds, widget borders, bound fields and containers as before
            // the save.
            assertEquals(saved, describe(restored));
            SceneContainer sc = restored.getSceneContainer();
            assertEquals(Color.ORANGE, sc.getSceneBackground());
            // The scene's border size comes back as 4 while the widgets keep 9.
            assertEquals(4, sc.getBorderSize());
            // Compared with the original form's toggled value rather than with a literal.
            assertEquals(form.getSceneContainer().isInternalBorderSpacingOn(), sc.isInternalBorderSpacingOn());
        });
    }

    @Test
    public void tableOfTwoFieldsShowsTheirRowsAndIsRestored() throws Exception {
        MemDataTree tree = new MemSchema().addDataTree("Tree", "Root");
        MemField name = tree.getRootEntity().addField("Name", String.class);
        MemField weight = tree.getRootEntity().addField("Weight", Double.class);
        MemView view = tree.addView("Form", "");
        MemResultSet resultSet = new MemResultSet(tree);
        // Two rows, so the table has two lines and row 1 is the second.
        resultSet.addRow("first", 1.5);
        resultSet.addRow("second", 2.5);
        form = FormTestSupport.openForm(view, resultSet);
        FormTestSupport.onEdt(() -> {
            // What the multi-field drop popup's Table item does.
            form.getSceneModel().insertNewBoundedWidget(new WBTableFactory(), new Point(20, 20), Arrays.asList(name, weight));
            form.save();
        });

        restored = FormTestSupport.openForm(tree.addView("Restored", view.getItemContent().getConfiguration()), resultSet);
        FormTestSupport.onEdt(() -> {
            // The current row is set to the second one before BROWSE, so the table's selection can
            // be checked against it.
            resultSet.getRootVertexState().setCurrentRow(1);
            restored.switchToMode(ViewMode.BROWSE);
            // The table is the only widget; getOnlyElement fails on zero or several.
            IJCWidget.DesignerHandle table = Iterables.getOnlyElement(restored.getWidgets());
            assertEquals(Arrays.asList(name, weight), table.getBoundFields());
            // The browse component is a scroll pane whose viewport view is the JTable.
            JTable rows = (JTable) ((JScrollPane) table.getBrowseModeComponent()).getViewport().getView();
            // Column 1 is the second bound field, Weight.
            assertEquals("Weight", rows.getColumnName(1));
            assertEquals(2, rows.getRowCount());
            // Row 1, column 1 is the Weight of the second row, 2.5.
            assertEquals(2.5, rows.getValueAt(1, 1));
            // The table's selection follows the current row, 1.
            assertEquals(1, rows.getSelectedRow());
        });
    }

    /** Each widget by id: its type, bounds and border in its scene, bound fields and the container holding it. */
    private static Map<String, String> describe(FormViewTopComponent form) {
        // Sorted by widget ID, so maps of the two forms compare equal whatever order getWidgets
        // returns.
        Map<String, String> result = new TreeMap<>();
        for (IJCWidget.DesignerHandle handle : form.getWidgets()) {
            // The scene container that holds the handle, the form's own or a panel's.
            SceneContainer sc = form.findDesignerHandleSceneContainer(handle);
            // A null owner means the widget lies in the form's top scene; otherwise the owning
            // container's ID is recorded.
            DesignerContainerHandle<?> owner = sc.getBackgroundWidgetRepresentation();
            // Bounds are taken in the coordinates of the widget's own scene, so a nested widget is
            // compared within its panel.
            result.put(handle.getID(), handle.getFactoryId() + " " + FormTestSupport.sceneBounds(sc.getSceneModel(), handle)
                    + " border " + sc.getSceneModel().findNodeWidget(handle).getBorderSize()
                    + " " + handle.getBoundFields() + " in " + (owner == null ? "form" : owner.getID()));
        }
        return result;
    }
}
