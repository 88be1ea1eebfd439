package com.im.ijc.formview.fonts;

import com.chemaxon.ijc.form.api.Form;
import com.chemaxon.ijc.form.api.PanelWidget;
import com.chemaxon.ijc.form.api.TextFieldWidget;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Only the parts chosen in the dialog get the new font.
 */
public class FormUpdaterTest {

    private static final String NEW_FONT = "Serif bolditalic 20";

    @Test
    public void updatesOnlyTheCheckedParts() throws Exception {
        String config = configuration();

        PanelWidget panel = update(config, true, false);
        assertEquals("Dialog bold 14", panel.getTitleFont());
        assertEquals(NEW_FONT, ((TextFieldWidget) panel.getWidgets().get(0)).getRenderer().getFont());

        panel = update(config, false, true);
        assertEquals(NEW_FONT, panel.getTitleFont());
        assertEquals("Dialog plain 11", ((TextFieldWidget) panel.getWidgets().get(0)).getRenderer().getFont());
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
        return form.toXml();
    }

    private static PanelWidget update(String config, boolean renderers, boolean borders) throws Exception {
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
        updater.write(out);
        return (PanelWidget) Form.load(out.toString()).getWidgets().get(0);
    }
}
