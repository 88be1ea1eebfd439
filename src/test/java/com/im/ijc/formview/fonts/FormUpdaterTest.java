/*
 * Tests FormUpdater, which rewrites fonts in a saved form's XML. rewrite runs the updater on an
 * XML string with an Updater that answers NEW_FONT for every value. It calls updateRenderers
 * and/or updateWidgetBorders according to its flags and writes out the result; update loads that
 * result into the Form model and returns its panel. One test checks that each flag reaches only
 * its own font. The other stores the rewritten configuration into an open form's item content and
 * checks that the form shows the new font without leaving design mode.
 */
package com.im.ijc.formview.fonts;

import com.chemaxon.ijc.form.api.Form;
import com.chemaxon.ijc.form.api.PanelWidget;
import com.chemaxon.ijc.form.api.TextFieldWidget;
import com.im.commons.progress.EnvUtils;
import com.im.commons.ui.Fonts;
import com.im.df.api.ddl.DFItemContent;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.formview.FormViewTopComponent;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import static com.im.ijc.formview.FormTestSupport.close;
import static com.im.ijc.formview.FormTestSupport.insertTextField;
import static com.im.ijc.formview.FormTestSupport.onEdt;
import static com.im.ijc.formview.FormTestSupport.openForm;
import static com.im.ijc.formview.FormTestSupport.rootField;
import static org.junit.Assert.assertEquals;

/**
 * Only the parts chosen in the dialog get the new font.
 */
public class FormUpdaterTest {

    /**
     * The font string every update returns, in the same name, style and size form as the original
     * fonts.
     */
    private static final String NEW_FONT = "Serif bolditalic 20";

    @Test
    public void updatesOnlyTheCheckedParts() throws Exception {
        // Both runs start from the same original XML, so the second run does not see the first
        // run's change.
        String config = configuration();

        // Renderers only: the panel's title font keeps "Dialog bold 14" while the text field's
        // renderer gets the new font.
        PanelWidget panel = update(config, true, false);
        assertEquals("Dialog bold 14", panel.getTitleFont());
        assertEquals(NEW_FONT, ((TextFieldWidget) panel.getWidgets().get(0)).getRenderer().getFont());

        // Borders only: the panel title gets the new font and the renderer keeps "Dialog plain
        // 11".
        panel = update(config, false, true);
        assertEquals(NEW_FONT, panel.getTitleFont());
        assertEquals("Dialog plain 11", ((TextFieldWidget) panel.getWidgets().get(0)).getRenderer().getFont());
    }

    /** The update stored as the action stores it shows at once in the view's open form, in its mode. */
    @Test
    public void openFormShowsTheUpdate() throws Exception {
        FormViewTopComponent form = openForm();
        try {
            DFItemContent content = form.getView().getItemContent();
            onEdt(() -> {
                insertTextField(form.getSceneModel(), rootField(form, 0), 10, 10);
                // Saving here means the configuration read next already holds the inserted text
                // field.
                form.save();
                content.setConfiguration(rewrite(content.getConfiguration(), true, false),
                        EnvUtils.createDefaultEnvironmentRW(null, "Update view", false));
            });
            // A second EDT task, queued after the first, so any EDT work posted while the
            // configuration was stored runs before these checks.
            onEdt(() -> {
                IJCWidget.DesignerHandle text = form.getSceneModel().getNodes().iterator().next();
                // The widget keeps an AWT Font, so the string is converted with Fonts.toAwtFont
                // before comparing.
                assertEquals(Fonts.toAwtFont(NEW_FONT), text.getBuildModeRenderer().getFont());
                assertEquals(ViewMode.DESIGN, form.getMode());
            });
        } finally {
            close(form);
        }
    }

    /** A form holding a titled panel with a text field inside. */
    private static String configuration() {
        TextFieldWidget text = new TextFieldWidget();
        text.getRenderer().setFont("Dialog plain 11");
        PanelWidget panel = new PanelWidget();
        panel.setTitle("Panel");
        panel.setTitleFont("Dialog bold 14");
        panel.addWidget(text);
        Form form = new Form();
        form.setWidgets(List.of(panel));
        // The XML string that rewrite feeds to FormUpdater.
        return form.toXml();
    }

    private static PanelWidget update(String config, boolean renderers, boolean borders) throws Exception {
        return (PanelWidget) Form.load(rewrite(config, renderers, borders)).getWidgets().get(0);
    }

    private static String rewrite(String config, boolean renderers, boolean borders) throws Exception {
        // The Updater ignores the old value and always answers NEW_FONT.
        FormUpdater updater = new FormUpdater(new FormUpdater.Updater() {
            @Override
            public String apply(String value) {
                return NEW_FONT;
            }
        }, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
        if (renderers) {
            updater.updateRenderers();
        }
        if (borders) {
            updater.updateWidgetBorders();
        }
        StringWriter out = new StringWriter();
        // write puts the rewritten XML into the StringWriter, which becomes the return value.
        updater.write(out);
        return out.toString();
    }
}
