/*
 * Builds one popup menu item for each widget factory that the provider reports as visible, using
 * the factory's display name and icon. The factory object itself is stored under the client
 * property key "factory", so each item carries the factory it stands for.
 */
package com.im.ijc.formview;

import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.openide.util.ImageUtilities;

/**
 *
 * Contains logic for displaying popup menus for Widget factories
 */
public class FormViewWidgetsFactorySupport {

    public static List<JMenuItem> createPopupFor() {
        List<JMenuItem> ret = new ArrayList<JMenuItem>();

        for (IJCWidgetFactoriesProvider.FactoryInfo f : IJCWidgetFactoriesProvider.getDefault().getVisibleFactories()) {
            JMenuItem item = new JMenuItem();
            item.setText(f.getDisplayName());
            item.setIcon(ImageUtilities.loadImageIcon(f.getIconBaseWithExtension(), true));
            item.putClientProperty("factory", f.getFactory());
            ret.add(item);
        }
        return ret;
    }
}
