// Stand-in for the host application's API (not part of this module): registers the text field as a suitable widget for any typed field.
package com.im.ijc.widgets.textfield;

import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.ijc.core.api.views.BindFieldsSupport;

/**
 * Listed in META-INF/services, so FuzzyWidgetFactory offers the text field for fields with a data type.
 */
public class TextFieldBindRegistration extends BindFieldsSupport.BindCapabilityRegistration {

    public TextFieldBindRegistration() {
        super(DFFieldDataTypeCapability.class.getName(), 10, WBTextFieldFactory.class.getName());
    }
}
