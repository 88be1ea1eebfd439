// Stand-in for the host application's API (not part of this module): a forms-model widget as saved in a form.
package com.chemaxon.ijc.form.api;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * What a form saves of every widget: type id, id, bounds, border size and bound fields. Subclasses add
 * their settings by overriding write/read (package-private: only this package's Form reads and writes XML).
 */
public abstract class AbstractWidget {

    private final String typeId;
    private String id;
    private int x;
    private int y;
    private int width;
    private int height;
    private int borderSize;
    private List<FieldReference> fields = new ArrayList<>();

    protected AbstractWidget(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
    }

    public List<FieldReference> getFields() {
        return fields;
    }

    public void setFields(List<FieldReference> fields) {
        this.fields = new ArrayList<>(fields);
    }

    /** A deep copy made by writing this widget to XML and reading it back, so nothing is shared. */
    public AbstractWidget copy() {
        try {
            return Form.readWidget(Form.writeWidget(Form.newDocument(), this));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot copy widget " + typeId, ex);
        }
    }

    void write(Element e) {
        e.setAttribute("type", typeId);
        Form.setAttribute(e, "id", id);
        e.setAttribute("x", Integer.toString(x));
        e.setAttribute("y", Integer.toString(y));
        e.setAttribute("width", Integer.toString(width));
        e.setAttribute("height", Integer.toString(height));
        e.setAttribute("borderSize", Integer.toString(borderSize));
        for (FieldReference field : fields) {
            Element f = e.getOwnerDocument().createElement("field");
            f.setAttribute("entityId", field.getEntityId());
            f.setAttribute("fieldId", field.getFieldId());
            e.appendChild(f);
        }
    }

    void read(Element e) throws IOException {
        id = Form.getAttribute(e, "id");
        x = Form.getInt(e, "x");
        y = Form.getInt(e, "y");
        width = Form.getInt(e, "width");
        height = Form.getInt(e, "height");
        borderSize = Form.getInt(e, "borderSize");
        fields.clear();
        for (Element f : Form.children(e, "field")) {
            fields.add(new FieldReference(f.getAttribute("entityId"), f.getAttribute("fieldId")));
        }
    }
}
