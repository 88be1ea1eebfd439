// Stand-in for the host application's API (not part of this module): the forms model of a text field widget.
package com.chemaxon.ijc.form.api;

/**
 * A text field showing one field through a renderer.
 */
public class TextFieldWidget extends AbstractSingleFieldWidgetWithRenderer {

    public TextFieldWidget() {
        super(WidgetTypeId.TEXT_FIELD_WIDGET.getId());
    }
}
