// Stand-in for the host application's API (not part of this module): settings of a single-field widget drawn by a renderer.
package com.im.ijc.widgets.abstractwidget;

import com.chemaxon.ijc.form.api.AbstractSingleFieldWidgetWithRenderer;
import com.chemaxon.ijc.form.api.AbstractSingleFieldWidget;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;

import java.util.List;

/**
 * Adds the renderer; its font is written back into the forms-model renderer on save.
 */
public class WidgetSettingsWithRenderer<R extends IJCWidgetRenderer> extends WidgetSettings {

    private R renderer;

    public WidgetSettingsWithRenderer(AbstractSingleFieldWidgetWithRenderer widget, DFSchema schema) {
        super(widget, schema);
    }

    public R getRenderer() {
        return renderer;
    }

    public void setRenderer(R renderer) {
        R old = this.renderer;
        this.renderer = renderer;
        firePropertyChange("renderer", old, renderer);
    }

    @Override
    public AbstractSingleFieldWidget toFormsModel(List<? extends DFField> fields) {
        AbstractSingleFieldWidget w = super.toFormsModel(fields);
        if (renderer != null && w instanceof AbstractSingleFieldWidgetWithRenderer) {
            ((AbstractSingleFieldWidgetWithRenderer) w).getRenderer().setFont(renderer.getFont());
        }
        return w;
    }
}
