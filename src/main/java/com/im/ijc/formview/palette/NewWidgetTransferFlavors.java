/*
 * Defines the two drag-and-drop data flavors the widget palette offers: the widget factory itself
 * and a preview image.
 */
package com.im.ijc.formview.palette;

import com.im.ijc.core.api.views.IJCWidgetFactory;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;

public final class NewWidgetTransferFlavors {

    /**
     * Carries an IJCWidgetFactory instance. WidgetsDnDHandler puts it on each drag.
     */
    public static final DataFlavor FLAVOUR_FACTORY = new DataFlavor(IJCWidgetFactory.class, "WidgetFactory");
    public static final DataFlavor FLAVOUR_WIDGET_PREVIEW = new DataFlavor(Image.class, "Widget preview image");

    private NewWidgetTransferFlavors() {
    }
}
