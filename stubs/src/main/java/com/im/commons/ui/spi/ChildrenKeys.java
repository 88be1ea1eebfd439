// Stand-in for the host application's API (not part of this module): Children.Keys whose keys can be set from any thread.
package com.im.commons.ui.spi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.openide.nodes.Children;

public abstract class ChildrenKeys<T> extends Children.Keys<T> {

    protected ChildrenKeys() {
    }

    /** Sets the keys on the event thread (now when already there). */
    protected void setKeysInEDT(Collection<? extends T> keys) {
        final List<T> copy = new ArrayList<T>(keys);
        if (SwingUtilities.isEventDispatchThread()) {
            setKeys(copy);
        } else {
            SwingUtilities.invokeLater(() -> setKeys(copy));
        }
    }
}
