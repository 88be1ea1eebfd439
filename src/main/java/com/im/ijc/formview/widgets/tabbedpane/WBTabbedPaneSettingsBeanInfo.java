/*
 * Builds the property-sheet descriptors for WBTabbedPaneSettings. It starts from the inherited
 * list, removes the border and toolTip entries, then appends four localized properties for
 * background colour, title font, tab placement and tab layout. Three of these get a dedicated
 * editor, while the font carries a default value instead.
 */
package com.im.ijc.formview.widgets.tabbedpane;

import com.im.commons.ui.Fonts;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettingsBeanInfo;
import com.im.ijc.widgets.table.settings.WBPropertyEditors;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.List;

/**
 * BeanInfo for WBTabbedPaneSettings
 */
public class WBTabbedPaneSettingsBeanInfo extends CommonWidgetSettingsBeanInfo {



    public static final String DISPLAY_NAME_KEY = "DisplayName";
    /**
     * These names must match the getter and setter pairs in WBTabbedPaneSettings and the names it
     * fires in property changes, or introspection will fail for that property.
     */
    public static final String PROP_BACKGROUND_COLOR = "backgroundColor";
    public static final String PROP_TITLE_FONT = "titleFont";
    public static final String PROP_TABS_PLACEMENT = "tabsPlacement";
    public static final String PROP_TABS_LAYOUT  = "tabsLayout";



    public WBTabbedPaneSettingsBeanInfo() {
        super(WBTabbedPaneSettingsBeanInfo.class, DISPLAY_NAME_KEY);
    }

    @Override
    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        super.addPropertyDescriptors(list);

        // This runs after the super call so the inherited border and toolTip entries exist and can
        // be removed.
        removePropertyDescriptors(list, new String[]{"border","toolTip"});

        PropertyDescriptor pdBck = createLocalizedProperty(PROP_BACKGROUND_COLOR, WBTabbedPaneSettings.class, false);
        pdBck.setPropertyEditorClass(WBPropertyEditors.DefaultColorPropertyEditor.class);
        list.add(pdBck);


        PropertyDescriptor pdFont = createLocalizedProperty(PROP_TITLE_FONT, WBTabbedPaneSettings.class, false);
        // The font has no custom editor; it carries the default font as a descriptor attribute so
        // the sheet has a value to offer.
        pdFont.setValue("defaultNodePropertyValue", Fonts.getDefaultFont());
        list.add(pdFont);

        PropertyDescriptor pdTabsPlacement = createLocalizedProperty(PROP_TABS_PLACEMENT, WBTabbedPaneSettings.class, false);
        // Placement is a bare int in the settings, so this editor is what maps it to meaningful
        // choices on the sheet; the layout property below is handled the same way.
        pdTabsPlacement.setPropertyEditorClass(WBPropertyEditors.TabbedPaneTabsPlacementPropertyEditor.class);
        list.add(pdTabsPlacement);


        PropertyDescriptor pdTabsLayout = createLocalizedProperty(PROP_TABS_LAYOUT, WBTabbedPaneSettings.class, false);
        pdTabsLayout.setPropertyEditorClass(WBPropertyEditors.TabbedPaneTabsLayoutPropertyEditor.class);
        list.add(pdTabsLayout);




    }
}
