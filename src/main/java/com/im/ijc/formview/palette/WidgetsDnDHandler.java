/*
 * Adds widget data to palette drag transfers. When the item's lookup holds an IJCWidgetFactory,
 * the transfer gets the factory flavor. If a Node is also present, the transfer also gets its
 * 32x32 color icon as a preview image. Each flavor class wraps one stored object and returns it
 * unchanged as the transfer data.
 */
package com.im.ijc.formview.palette;

import com.im.ijc.core.api.views.IJCWidgetFactory;

import java.awt.Image;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.BeanInfo;
import java.io.IOException;

import org.netbeans.spi.palette.DragAndDropHandler;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.datatransfer.ExTransferable;

class WidgetsDnDHandler extends DragAndDropHandler {

    @Override
    public void customize(ExTransferable transferable, Lookup factoryLookup) {
        IJCWidgetFactory factory = factoryLookup.lookup(IJCWidgetFactory.class);
        // Items without a factory add nothing here, so no preview is offered for them either.
        if (factory != null) {
            transferable.put(new WidgetFactoryFlavor(factory));

            Node widgetNode = factoryLookup.lookup(Node.class);
            if (widgetNode != null) {
                // The icon is taken from the node each time a drag starts, so a changed node icon
                // is picked up.
                transferable.put(new ImageFlavor(widgetNode.getIcon(BeanInfo.ICON_COLOR_32x32)));
            }
        }
    }

    private static class WidgetFactoryFlavor extends ExTransferable.Single {

        private final IJCWidgetFactory factory;

        public WidgetFactoryFlavor(IJCWidgetFactory factory) {
            super(NewWidgetTransferFlavors.FLAVOUR_FACTORY);
            this.factory = factory;
        }

        @Override
        protected Object getData() throws IOException, UnsupportedFlavorException {
            return factory;
        }
    }

    private static class ImageFlavor extends ExTransferable.Single {

        private final Image icon;

        public ImageFlavor(Image icon) {
            super(NewWidgetTransferFlavors.FLAVOUR_WIDGET_PREVIEW);
            this.icon = icon;
        }

        @Override
        protected Object getData() throws IOException, UnsupportedFlavorException {
            return icon;
        }
    }
}
