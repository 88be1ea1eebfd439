// Stand-in for the host application's API (not part of this module): the transfer data of a copied widget.
package com.im.ijc.core.api.datatransfer;

import com.im.ijc.core.api.views.VisualWidgetHandle;

/**
 * What IJCDataTransferFlavors.FLAVOR_WIDGET carries: the copied widget with its place.
 */
public interface IJCWidgetTransferObject {

    VisualWidgetHandle getWidget();
}
