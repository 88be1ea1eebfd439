// Stand-in for the host application's API (not part of this module): the forms model of a tabbed pane holding widgets.
package com.chemaxon.ijc.form.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.w3c.dom.Element;

/**
 * A container with tabs; each tab is a PanelWidget whose title is the tab title. The tabs are saved
 * inside a {@code <tabs>} element, the tab title font as attribute titleFont.
 */
public class TabbedPaneWidget extends AbstractWidget {

    private String backgroundColor;
    private String titleFont;
    private int tabsPlacement = JTabbedPane.TOP;
    private int tabsLayout = JTabbedPane.WRAP_TAB_LAYOUT;
    private final List<PanelWidget> tabs = new ArrayList<>();

    public TabbedPaneWidget() {
        super(WidgetTypeId.TABBED_PANE_WIDGET.getId());
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String hexColor) {
        this.backgroundColor = hexColor;
    }

    /** "name style size" text (see Fonts), null for the default font. */
    public String getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(String font) {
        this.titleFont = font;
    }

    public int getTabsPlacement() {
        return tabsPlacement;
    }

    public void setTabsPlacement(int placement) {
        this.tabsPlacement = placement;
    }

    public int getTabsLayout() {
        return tabsLayout;
    }

    public void setTabsLayout(int layout) {
        this.tabsLayout = layout;
    }

    public List<PanelWidget> getTabs() {
        return tabs;
    }

    public void clearTabs() {
        tabs.clear();
    }

    public void addTab(PanelWidget tab) {
        tabs.add(tab);
    }

    @Override
    void write(Element e) {
        super.write(e);
        Form.setFont(e, "titleFont", titleFont);
        Form.setAttribute(e, "background", backgroundColor);
        e.setAttribute("tabsPlacement", Integer.toString(tabsPlacement));
        e.setAttribute("tabsLayout", Integer.toString(tabsLayout));
        e.appendChild(Form.writeWidgets(e.getOwnerDocument(), "tabs", tabs));
    }

    @Override
    void read(Element e) throws IOException {
        super.read(e);
        titleFont = Form.getFont(e, "titleFont");
        backgroundColor = Form.getAttribute(e, "background");
        tabsPlacement = Form.getInt(e, "tabsPlacement");
        tabsLayout = Form.getInt(e, "tabsLayout");
        tabs.clear();
        for (AbstractWidget tab : Form.readWidgets(Form.child(e, "tabs"))) {
            if (!(tab instanceof PanelWidget)) {
                throw new IOException("A tab must be a panel widget: " + tab.getTypeId());
            }
            tabs.add((PanelWidget) tab);
        }
    }
}
