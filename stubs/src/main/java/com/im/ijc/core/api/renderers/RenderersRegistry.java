// Stand-in for the host application's API (not part of this module): makes widget renderers from saved renderer settings.
package com.im.ijc.core.api.renderers;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;

/**
 * Plain registry: every renderer keeps the saved renderer's font; field, schema and conditional
 * formatting do not change it here.
 */
public class RenderersRegistry {

    private static final RenderersRegistry DEFAULT = new RenderersRegistry();

    protected RenderersRegistry() {
    }

    public static RenderersRegistry getDefault() {
        return DEFAULT;
    }

    public IJCWidgetTextRenderer getWidgetTextRenderer(Renderer renderer, FieldReference field, DFSchema schema,
            CFClassifier classifier) {
        return new FontRenderer(renderer == null ? null : renderer.getFont());
    }

    public IJCWidgetRenderer getWidgetRenderer(Renderer renderer, FieldReference field, DFSchema schema,
            CFClassifier classifier) {
        return getWidgetTextRenderer(renderer, field, schema, classifier);
    }

    private static final class FontRenderer implements IJCWidgetTextRenderer {

        private final String font;

        FontRenderer(String font) {
            this.font = font;
        }

        @Override
        public String getFont() {
            return font;
        }
    }
}
