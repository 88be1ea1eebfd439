// Stand-in for the host application's API (not part of this module): the forms model of a titled panel holding widgets.
package com.chemaxon.ijc.form.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A titled container (also a tab of a tabbed pane). Its title font is the border title font, saved as
 * attribute titleFont; its children are saved inside a {@code <widgets>} element.
 */
public class PanelWidget extends AbstractWidget {

    private String backgroundColor;
    private String title;
    private String titleFont;
    private int panelBorderSize;
    private boolean borderSpacing;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    public PanelWidget() {
        super(WidgetTypeId.PANEL_WIDGET.getId());
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String hexColor) {
        this.backgroundColor = hexColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** "name style size" text (see Fonts), null for the default font. */
    public String getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(String font) {
        this.titleFont = font;
    }

    public int getPanelBorderSize() {
        return panelBorderSize;
    }

    public void setPanelBorderSize(int size) {
        this.panelBorderSize = size;
    }

    public boolean isBorderSpacing() {
        return borderSpacing;
    }

    public void setBorderSpacing(boolean on) {
        this.borderSpacing = on;
    }

    public List<? extends AbstractWidget> getWidgets() {
        return widgets;
    }

    public void clearWidgets() {
        widgets.clear();
    }

    public void addWidget(AbstractWidget widget) {
        widgets.add(widget);
    }

    @Override
    void write(Element e) {
        super.write(e);
        Form.setAttribute(e, "title", title);
        Form.setFont(e, "titleFont", titleFont);
        Form.setAttribute(e, "background", backgroundColor);
        e.setAttribute("panelBorderSize", Integer.toString(panelBorderSize));
        e.setAttribute("borderSpacing", Boolean.toString(borderSpacing));
        e.appendChild(Form.writeWidgets(e.getOwnerDocument(), "widgets", widgets));
    }

    @Override
    void read(Element e) throws IOException {
        super.read(e);
        title = Form.getAttribute(e, "title");
        titleFont = Form.getFont(e, "titleFont");
        backgroundColor = Form.getAttribute(e, "background");
        panelBorderSize = Form.getInt(e, "panelBorderSize");
        borderSpacing = Boolean.parseBoolean(e.getAttribute("borderSpacing"));
        widgets.clear();
        widgets.addAll(Form.readWidgets(Form.child(e, "widgets")));
    }
}
