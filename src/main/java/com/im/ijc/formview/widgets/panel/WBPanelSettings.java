/*
 * Bean-style settings that wrap a forms-model PanelWidget. Getters convert the stored values to
 * AWT Color and Font, and setters convert back before storing. Each setter then fires a property
 * change named by a WBPanelSettingsBeanInfo constant, which WBPanel's listeners react to.
 */
package com.im.ijc.formview.widgets.panel;

import com.chemaxon.ijc.form.api.PanelWidget;
import com.im.commons.ui.Colors;
import com.im.commons.ui.Fonts;
import com.im.df.api.ddl.DFField;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * Backend OO data structure for panel widget model.
 *
 */
public final class WBPanelSettings
        extends CommonWidgetSettings<PanelWidget> {

    /**
     * Wraps the given forms-model panel widget.
     *
     * @param widget
     */
    public WBPanelSettings(PanelWidget widget) {
        super(widget);
    }

    public WBPanelSettings() {
        // Starts from an empty forms-model panel.
        this(new PanelWidget());
    }

    public Color getBackgroundColor() {
        return Colors.toAwtColor(getW().getBackgroundColor());
    }

    public void setBackgroundColor(Color backgroundColor) {
        // The old value is read before storing, so the event carries both the previous and the new
        // colour.
        Color old = getBackgroundColor();
        getW().setBackgroundColor(Colors.toHexString(backgroundColor));
        firePropertyChange(WBPanelSettingsBeanInfo.PROP_BACKGROUND_COLOR,
                old, backgroundColor);
    }

    public String getTitle() {
        return getW().getTitle();
    }

    public void setTitle(String title) {
        // Because of this substitution, setTitle never stores null; a null argument becomes the
        // localized default title.
        if (title == null) { //set default title
            title = NbBundle.getMessage(WBPanelSettings.class, "LBL_Panel_default_title");
        }
        String old = getTitle();
        getW().setTitle(title);
        firePropertyChange(WBPanelSettingsBeanInfo.PROP_TITLE,
                old, title);
    }

    public Font getTitleFont() {
        return Fonts.toAwtFont(getW().getTitleFont());
    }

    public void setTitleFont(Font titleFont) {
        // The event carries the caller's Font as the new value, not the re-read converted one.
        Font old = getTitleFont();
        getW().setTitleFont(Fonts.toFormsModelFont(titleFont));
        firePropertyChange(WBPanelSettingsBeanInfo.PROP_TITLE_FONT,
                old, titleFont);
    }

    @Override
    public PanelWidget toFormsModel(List<? extends DFField> fields) {
        // The field list is ignored and the wrapped panel widget itself is returned.
        return getW();
    }
}
