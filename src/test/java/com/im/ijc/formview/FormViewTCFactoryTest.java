/*
 * Checks that a form created by the factory for a new view, without opening it, starts in DESIGN
 * mode with no widgets.
 */
package com.im.ijc.formview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.commons.progress.EnvUtils;
import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.ijc.core.api.views.ViewMode;

import java.awt.EventQueue;

import org.junit.Test;

public class FormViewTCFactoryTest {

    @Test
    public void newViewOpensEmptyInDesignMode() throws Exception {
        // The form is created and checked on the EDT, where the designer must be used.
        EventQueue.invokeAndWait(() -> {
            MemDataTree tree = new MemSchema().addDataTree("Compounds", "Compound");
            tree.getRootEntity().addField("Name", String.class);
            MemResultSet rs = new MemResultSet(tree);
            rs.addRow("Aspirin");
            FormViewTopComponent form = (FormViewTopComponent) FormViewTCFactory.getDefault()
                    .createViewTC(tree.addView("Form", ""), rs, EnvUtils.createDefaultEnvironmentRO());
            assertEquals(ViewMode.DESIGN, form.getMode());
            // Empty even though the result set has a row: the view has no saved layout.
            assertTrue(form.getSceneModel().getObjects().isEmpty());
        });
    }
}
