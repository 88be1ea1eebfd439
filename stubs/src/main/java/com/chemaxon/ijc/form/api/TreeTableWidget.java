// Stand-in for the host application's API (not part of this module): the forms model of a tree table (outline) widget.
package com.chemaxon.ijc.form.api;

/**
 * A tree table (outline) widget; it saves only what every widget saves.
 */
public class TreeTableWidget extends AbstractWidget {

    public TreeTableWidget() {
        super(WidgetTypeId.OUTLINE_WIDGET.getId());
    }
}
