/*
 * Builds the property-sheet description of panel settings. It starts from the common widget
 * properties, drops toolTip and border, then adds backgroundColor with a colour editor, titleFont
 * with a default value, and title. The same constants name the change events that WBPanelSettings
 * fires and WBPanel's listeners match on.
 */
package com.im.ijc.formview.widgets.panel;

import com.im.commons.ui.Fonts;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettingsBeanInfo;
import com.im.ijc.widgets.table.settings.WBPropertyEditors;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

/**
 * This BeanInfo removes the 'toolTip' and 'border' properties and adds the
 * 'title', 'titleFont' and 'backgroundColor' properties.
 *
 *
 */
public class WBPanelSettingsBeanInfo
        extends CommonWidgetSettingsBeanInfo {
    public static final String PROP_BACKGROUND_COLOR = "backgroundColor";
    public static final String PROP_TITLE = "title";
    public static final String PROP_TITLE_FONT = "titleFont";
    public static final String DISPLAY_NAME_KEY = "DisplayName";

    public WBPanelSettingsBeanInfo() {
        super(WBPanelSettingsBeanInfo.class, DISPLAY_NAME_KEY);
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        super.addPropertyDescriptors(list);

        //remove properties
        removePropertyDescriptors(list, new String[]{
            "toolTip",
            "border"
        });

        // Background colour gets the shared default colour editor instead of the plain one.
        PropertyDescriptor pdBck = createLocalizedProperty(PROP_BACKGROUND_COLOR, WBPanelSettings.class, false);
        pdBck.setPropertyEditorClass(WBPropertyEditors.DefaultColorPropertyEditor.class);
        list.add(pdBck);

        PropertyDescriptor pdFont = createLocalizedProperty(PROP_TITLE_FONT, WBPanelSettings.class, false);
        // The default font is attached as a named descriptor value for the property sheet to read.
        pdFont.setValue("defaultNodePropertyValue", Fonts.getDefaultFont());
        list.add(pdFont);

        list.add(createLocalizedProperty(PROP_TITLE, WBPanelSettings.class, false));
    }
}
