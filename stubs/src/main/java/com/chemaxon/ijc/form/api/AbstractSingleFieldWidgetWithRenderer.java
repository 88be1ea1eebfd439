// Stand-in for the host application's API (not part of this module): a single-field widget with renderer settings.
package com.chemaxon.ijc.form.api;

import com.chemaxon.ijc.form.api.renderers.Renderer;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A single-field widget whose value is drawn by a renderer; the renderer's font is saved as
 * {@code <renderer font="..."/>} (empty for the default font, so a font update reaches it too).
 */
public abstract class AbstractSingleFieldWidgetWithRenderer extends AbstractSingleFieldWidget {

    private final Renderer renderer = new Renderer();

    protected AbstractSingleFieldWidgetWithRenderer(String typeId) {
        super(typeId);
    }

    public Renderer getRenderer() {
        return renderer;
    }

    @Override
    void write(Element e) {
        super.write(e);
        Element r = e.getOwnerDocument().createElement("renderer");
        Form.setFont(r, "font", renderer.getFont());
        e.appendChild(r);
    }

    @Override
    void read(Element e) throws IOException {
        super.read(e);
        Element r = Form.child(e, "renderer");
        renderer.setFont(r == null ? null : Form.getFont(r, "font"));
    }
}
