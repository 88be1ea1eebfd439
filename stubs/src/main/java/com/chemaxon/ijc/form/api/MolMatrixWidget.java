// Stand-in for the host application's API (not part of this module): the forms model of a molecule matrix widget.
package com.chemaxon.ijc.form.api;

/**
 * A molecule matrix widget; it saves only what every widget saves.
 */
public class MolMatrixWidget extends AbstractWidget {

    public MolMatrixWidget() {
        super(WidgetTypeId.MOL_MATRIX_WIDGET.getId());
    }
}
