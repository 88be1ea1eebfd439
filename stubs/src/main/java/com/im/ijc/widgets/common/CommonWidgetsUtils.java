// Stand-in for the host application's API (not part of this module): helpers shared by widgets.
package com.im.ijc.widgets.common;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.awt.Actions;
import org.openide.awt.DynamicMenuContent;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

public final class CommonWidgetsUtils {

    private CommonWidgetsUtils() {
    }

    /** Adds the action's popup presenter (or a menu item connected to it) to the menu. */
    public static void addActionToMenu(JPopupMenu menu, Class<? extends SystemAction> actionClass) {
        SystemAction action = SystemAction.get(actionClass);
        if (action instanceof Presenter.Popup) {
            JMenuItem presenter = ((Presenter.Popup) action).getPopupPresenter();
            if (presenter instanceof DynamicMenuContent) {
                // A dynamic presenter (paste) builds its items only when asked for them.
                for (JComponent item : ((DynamicMenuContent) presenter).getMenuPresenters()) {
                    menu.add(item);
                }
            } else {
                menu.add(presenter);
            }
        } else {
            JMenuItem item = new JMenuItem();
            Actions.connect(item, action, true);
            menu.add(item);
        }
    }
}
