// Stand-in for the host application's API (not part of this module): the forms model of a table widget.
package com.chemaxon.ijc.form.api;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A table over its bound fields; saves its header font as attribute headerFont.
 */
public class TableWidget extends AbstractWidget {

    private String headerFont;

    public TableWidget() {
        super(WidgetTypeId.TABLE_WIDGET.getId());
    }

    /** "name style size" text (see Fonts), null for the default font. */
    public String getHeaderFont() {
        return headerFont;
    }

    public void setHeaderFont(String headerFont) {
        this.headerFont = headerFont;
    }

    @Override
    void write(Element e) {
        super.write(e);
        Form.setFont(e, "headerFont", headerFont);
    }

    @Override
    void read(Element e) throws IOException {
        super.read(e);
        headerFont = Form.getFont(e, "headerFont");
    }
}
