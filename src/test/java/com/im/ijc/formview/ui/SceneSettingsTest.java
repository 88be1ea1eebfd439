/*
 * Follows the scene customization path end to end. A right-click on the empty canvas opens a popup
 * whose last item customizes the scene. A DialogDisplayer put into the default Lookup for that
 * click edits the captured settings and answers OK. The test then checks the container background,
 * the scene's border size, the field's border spacing and the modified flag. After a second save,
 * the XML that MemView hands to its save callback must load back with the same three values.
 */
package com.im.ijc.formview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chemaxon.ijc.form.api.Form;
import com.im.commons.ui.Colors;
import com.im.df.impl.mem.MemView;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.FormTestSupport;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.ui.settings.SceneContainerSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class SceneSettingsTest {

    /**
     * A background that can be told apart after both the scene change and the save.
     */
    private static final Color PINK = new Color(255, 200, 200);

    private FormViewTopComponent form;

    @After
    public void tearDown() throws Exception {
        FormTestSupport.close(form);
    }

    @Test
    public void customizedSceneIsShownAndSaved() throws Exception {
        form = FormTestSupport.openForm();
        // Filled by the view's save callback with the XML of each save, so after the task it holds
        // the last one.
        AtomicReference<String> saved = new AtomicReference<>();
        ((MemView) form.getView()).setOnSave(saved::set);
        FormTestSupport.onEdt(() -> {
            SceneModel scene = form.getSceneModel();
            IJCWidget.DesignerHandle field = FormTestSupport.insertTextField(scene, FormTestSupport.rootField(form, 0), 100, 100);
            SceneContainer container = form.findDesignerHandleSceneContainer(field);
            // Saving here means the isModified check below reflects the customization rather than
            // the insert.
            form.save();
            // The action fills the settings from the scene before its sheet opens: keep hold of them.
            AtomicReference<SceneContainerSettings> settings = new AtomicReference<>();
            // The listener takes the event's source as the settings object that the sheet will
            // edit.
            container.addSettingsPCL(e -> settings.set((SceneContainerSettings) e.getSource()));

            // Right-click on the empty canvas; the popup's last item customizes the scene.
            JComponent view = scene.getView();
            // A button-3 press at view point (20, 20) flagged as popup trigger, on empty canvas
            // away from the field at (100, 100).
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 20, 20, 1, true, MouseEvent.BUTTON3));
            // The open popup is the first element of the menu selection path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            Component[] items = popup.getComponents();
            JMenuItem customize = (JMenuItem) items[items.length - 1];
            // Clears the selection path so the popup is closed before its item is clicked.
            MenuSelectionManager.defaultManager().clearSelectedPath();

            // The user edits the sheet while its dialog is open, then presses OK.
            DialogDisplayer sheet = new DialogDisplayer() {
                @Override
                public Object notify(NotifyDescriptor descriptor) {
                    // settings is null here, and this throws, if the settings listener never fired
                    // before the dialog opened.
                    settings.get().setBackgroundColor(PINK);
                    settings.get().setInitialBorderSize(7);
                    settings.get().setInternalBorderSpacing(false);
                    return NotifyDescriptor.OK_OPTION;
                }

                @Override
                public Dialog createDialog(DialogDescriptor descriptor) {
                    // Makes the test fail if the action asks for a dialog object instead of
                    // calling notify.
                    throw new UnsupportedOperationException();
                }
            };
            // The ProxyLookup puts the sheet ahead of the default Lookup only while the click
            // runs, so DialogDisplayer.getDefault() finds it first.
            Lookups.executeWith(new ProxyLookup(Lookups.singleton(sheet), Lookup.getDefault()), customize::doClick);

            assertEquals(PINK, container.getSceneBackground());
            assertEquals(7, scene.getBorderSize());
            // Internal border spacing is read back from the field's form data, not from the
            // container.
            assertFalse(field.getFormData().isInternalBorderSpacingOn());
            assertTrue(form.isModified());
            form.save();
        });
        // saved holds the XML of the second save, which carries the customized values.
        Form model = Form.load(saved.get());
        assertEquals(PINK, Colors.toAwtColor(model.getBackgroundColor()));
        assertEquals(7, model.getBorderSize());
        assertFalse(model.isInternalBorderSpacingOn());
    }
}
