package com.im.ijc.formview.palette;

import javax.swing.Action;

import org.netbeans.spi.palette.PaletteActions;
import org.openide.util.Lookup;

/**
 * Palette actions of the form widgets palette. The palette offers no import or custom actions:
 * items are only armed by selection (read through the palette controller) or dragged.
 */
final class WidgetsPaletteActions extends PaletteActions {

    private static final Action[] NO_ACTIONS = new Action[0];

    @Override
    public Action[] getImportActions() {
        return NO_ACTIONS;
    }

    @Override
    public Action[] getCustomPaletteActions() {
        return NO_ACTIONS;
    }

    @Override
    public Action[] getCustomCategoryActions(Lookup category) {
        return NO_ACTIONS;
    }

    @Override
    public Action[] getCustomItemActions(Lookup item) {
        return NO_ACTIONS;
    }

    /**
     * No preferred action: a double click must not insert a widget, since the insertion point is
     * chosen by the next click on the canvas.
     */
    @Override
    public Action getPreferredAction(Lookup item) {
        return null;
    }
}
