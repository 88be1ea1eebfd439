// Stand-in for the host application's API (not part of this module): data flavors of fields and widgets in drag and drop and the clipboard.
package com.im.ijc.core.api.datatransfer;

import com.im.df.api.ddl.DFField;

import java.awt.datatransfer.DataFlavor;

/**
 * JVM-local flavors: the transfer data is the object itself.
 */
public final class IJCDataTransferFlavors {

    /** Transfer data: a DFField. */
    public static final DataFlavor FLAVOR_DF_FIELD = localFlavor(DFField.class, "Field");
    /** Transfer data: an IJCWidgetTransferObject. */
    public static final DataFlavor FLAVOR_WIDGET = localFlavor(IJCWidgetTransferObject.class, "Widget");

    private IJCDataTransferFlavors() {
    }

    private static DataFlavor localFlavor(Class<?> cls, String name) {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + cls.getName(), name,
                    cls.getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
