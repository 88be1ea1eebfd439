/*
 * Wraps a TabbedPaneWidget model as bean properties. Each getter converts the stored model value
 * to an AWT Color or Font through Colors and Fonts, and the int values pass through unchanged.
 * Each setter reads the old value first, writes the converted new value, then fires a property
 * change under the same name the BeanInfo declares. toFormsModel hands back the wrapped widget
 * itself, so every setter change is already in it.
 */
package com.im.ijc.formview.widgets.tabbedpane;

import com.chemaxon.ijc.form.api.TabbedPaneWidget;
import com.im.commons.ui.Colors;
import com.im.commons.ui.Fonts;
import com.im.df.api.ddl.DFField;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * Settings for WBTabbedPane
 */
public class WBTabbedPaneSettings extends CommonWidgetSettings<TabbedPaneWidget> {

    public WBTabbedPaneSettings(TabbedPaneWidget widget) {
        super(widget);

    }

    /**
     * Starts from a fresh, default TabbedPaneWidget when no existing model is supplied.
     */
    public WBTabbedPaneSettings() {
        super(new TabbedPaneWidget());
    }



    public Color getBackgroundColor() {
        return Colors.toAwtColor(getW().getBackgroundColor());
    }

    public void setBackgroundColor(Color backgroundColor) {
        // The old value is read before the write, so listeners receive the previous value rather
        // than the new one twice.
        Color old = this.getBackgroundColor();
        this.getW().setBackgroundColor(Colors.toHexString(backgroundColor));
        this.firePropertyChange("backgroundColor", old, backgroundColor);
    }

    public Font getTitleFont() {
        return Fonts.toAwtFont(getW().getTitleFont());
    }

    public void setTitleFont(Font titleFont) {
        Font old = this.getTitleFont();
        getW().setTitleFont(Fonts.toFormsModelFont(titleFont));
        firePropertyChange("titleFont",old,titleFont);
    }

    public int getTabsPlacement() {
        return this.getW().getTabsPlacement();
    }

    /**
     * The int is stored as given with no range check; its meaning is set by whatever editor or
     * caller supplies it.
     */
    public void setTabsPlacement(int tabsPlacement) {
        int old = this.getTabsPlacement();
        this.getW().setTabsPlacement(tabsPlacement);
        this.firePropertyChange("tabsPlacement",old,tabsPlacement);
    }

    public int getTabsLayout() {
        return this.getW().getTabsLayout();
    }

    public void setTabsLayout(int tabsLayout) {
        int old = this.getTabsLayout();
        this.getW().setTabsLayout(tabsLayout);
        this.firePropertyChange("tabsLayout",old,tabsLayout);

    }

    /**
     * The fields list is ignored and the same wrapped widget instance is returned, not a copy.
     */
    @Override
    public TabbedPaneWidget toFormsModel(List<? extends DFField> fields)  {
        return getW();
    }


}
