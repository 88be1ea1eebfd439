// Stand-in for the host application's API (not part of this module): settings of a widget bound to one field.
package com.im.ijc.widgets.abstractwidget;

import com.chemaxon.ijc.form.api.AbstractSingleFieldWidget;
import com.im.df.api.ddl.DFSchema;

/**
 * Settings of a single-field widget; the schema is kept for the field look-ups of subclasses.
 */
public class WidgetSettings extends CommonWidgetSettings<AbstractSingleFieldWidget> {

    private final DFSchema schema;

    public WidgetSettings(AbstractSingleFieldWidget widget, DFSchema schema) {
        super(widget);
        this.schema = schema;
    }

    public DFSchema getSchema() {
        return schema;
    }
}
