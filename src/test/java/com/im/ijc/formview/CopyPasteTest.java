/*
 * Checks copy, cut and paste of designer widgets through the form's clipboard support, within one
 * form and from one in-memory data tree to another. Each test opens forms with FormTestSupport,
 * does all designer work in EDT tasks, and then inspects the widgets the target form holds after
 * the paste. The source and target fields keep the opened forms so that tearDown can close them
 * whether or not the test gets that far.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemField;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.ijc.core.api.views.IJCWidget;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.DefaultEditorKit;

import org.junit.After;
import org.junit.Test;
import org.openide.util.datatransfer.PasteType;

public class CopyPasteTest {

    /**
     * Set by the tests; FormTestSupport.close skips null, so the cut test, which opens only
     * source, leaves target null and still tears down.
     */
    private FormViewTopComponent source;
    private FormViewTopComponent target;

    @After
    public void tearDown() throws Exception {
        // The target, opened last, is closed first.
        FormTestSupport.close(target);
        FormTestSupport.close(source);
    }

    @Test
    public void fieldWidgetPastedIntoAnotherTreeIsBoundToTheFieldOfTheSameName() throws Exception {
        MemSchema schema = new MemSchema();
        MemDataTree tree = schema.addDataTree("Tree", "Root");
        MemField name = tree.getRootEntity().addField("Name", String.class);
        // Id is added ahead of Name, so the Name field sits at another position than in the source
        // tree, and a paste that bound by position would get Id instead of otherName.
        MemDataTree other = schema.addDataTree("Other", "Item");
        other.getRootEntity().addField("Id", Integer.class);
        MemField otherName = other.getRootEntity().addField("Name", String.class);
        // The source form has an empty result set; only its designer is used.
        source = FormTestSupport.openForm(tree.addView("Source", ""), new MemResultSet(tree));
        // Inserting focuses the widget, which makes it the activated node that Copy copies.
        Transferable copied = FormTestSupport.onEdtGet(() -> {
            FormTestSupport.insertTextField(source.getSceneModel(), name, 20, 20);
            // clipboardCopy is taken inside the same EDT task as the insert, while the new widget
            // is still the focused one.
            return source.getActivatedNodes()[0].clipboardCopy();
        });

        // Opened only after the Transferable has been taken from the source.
        target = FormTestSupport.openForm(other.addView("Target", ""), new MemResultSet(other));
        FormTestSupport.onEdt(() -> {
            List<PasteType> pasteTypes = new ArrayList<>();
            // createPasteTypes fills the list with the ways the clipboard content can be pasted
            // into the target; exactly one is expected for a single widget.
            target.createPasteTypes(copied, pasteTypes);
            assertEquals(1, pasteTypes.size());
            // The other data tree makes the paste ask to confirm the field mapping; the test's
            // dialog displayer answers OK.
            pasteTypes.get(0).paste();
            assertEquals(1, target.getWidgets().size());
            IJCWidget.DesignerHandle pasted = target.getWidgets().get(0);
            assertEquals("textFieldWidgetFactory", pasted.getFactoryId());
            // The pasted widget gets an ID of its own rather than the copied widget's.
            assertNotEquals(source.getWidgets().get(0).getID(), pasted.getID());
            // Bound to otherName, the field of the same name in the target tree, not to the
            // source's name field.
            assertEquals(Collections.singletonList(otherName), pasted.getBoundFields());
            // The forms model built from the pasted widget carries the target field's id as well.
            assertEquals(otherName.getId(), pasted.toFormsModel().getFields().get(0).getFieldId());
        });
    }

    @Test
    public void widgetNestedInAPanelPastedIntoAnotherTreeIsBoundToTheFieldOfTheSameName() throws Exception {
        MemSchema schema = new MemSchema();
        MemDataTree tree = schema.addDataTree("Tree", "Root");
        MemField name = tree.getRootEntity().addField("Name", String.class);
        MemDataTree other = schema.addDataTree("Other", "Item");
        other.getRootEntity().addField("Id", Integer.class);
        MemField otherName = other.getRootEntity().addField("Name", String.class);
        source = FormTestSupport.openForm(tree.addView("Source", ""), new MemResultSet(tree));
        Transferable copied = FormTestSupport.onEdtGet(() -> {
            IJCWidget.DesignerHandle panel = FormTestSupport.insertPanel(source, source.getSceneModel(), 20, 20);
            // Inserting the text field moves the focus to it, away from the panel.
            FormTestSupport.insertTextField(FormTestSupport.nestedScene(panel), name, 10, 10);
            // Refocusing the panel makes it the activated node, so the copy takes the panel
            // together with the field inside it.
            source.setFocusedDesignerHandle(panel, false);
            return source.getActivatedNodes()[0].clipboardCopy();
        });

        target = FormTestSupport.openForm(other.addView("Target", ""), new MemResultSet(other));
        FormTestSupport.onEdt(() -> {
            List<PasteType> pasteTypes = new ArrayList<>();
            target.createPasteTypes(copied, pasteTypes);
            // Here only the first paste type is used; the count is checked in the previous test.
            pasteTypes.get(0).paste();
            // The pasted panel comes first, then the text field restored inside it.
            assertEquals(2, target.getWidgets().size());
            IJCWidget.DesignerHandle nested = target.getWidgets().get(1);
            assertEquals("textFieldWidgetFactory", nested.getFactoryId());
            // The nested field is rebound by name just like a top-level one.
            assertEquals(Collections.singletonList(otherName), nested.getBoundFields());
        });
    }

    @Test
    public void cutWidgetLeavesTheFormAndPasteBringsItBackOnce() throws Exception {
        // The default form has one Name field on its root entity and one row.
        source = FormTestSupport.openForm();
        // Ctrl+X runs the form's cut action; Ctrl+V the paste types it offers for the clipboard.
        FormTestSupport.onEdt(() -> {
            FormTestSupport.insertTextField(source.getSceneModel(), FormTestSupport.rootField(source, 0), 20, 20);
            // The cut action runs with a null event.
            source.getActionMap().get(DefaultEditorKit.cutAction).actionPerformed(null);
        });
        // The check runs as a separate EDT task, after the cut's task has returned.
        FormTestSupport.onEdt(() -> {
            assertTrue(source.getWidgets().isEmpty());
            // The paste action's "delegates" value holds the paste types offered for the current
            // clipboard content.
            PasteType[] pasteTypes = (PasteType[]) source.getActionMap().get(DefaultEditorKit.pasteAction).getValue("delegates");
            pasteTypes[0].paste();
            // One widget, not two: the cut widget is gone from the form and the paste restores it
            // a single time.
            assertEquals(1, source.getWidgets().size());
        });
    }
}
