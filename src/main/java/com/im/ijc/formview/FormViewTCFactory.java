/*
 * Lazily created singleton factory for form views: each createViewTC call builds a new
 * FormViewTopComponent and binds it to the given view and result set. getDefault is synchronized,
 * so concurrent first calls share one instance.
 */
package com.im.ijc.formview;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.ViewTopComponentsFactory;

public final class FormViewTCFactory implements ViewTopComponentsFactory {

    private static FormViewTCFactory instance = null;

    public static synchronized FormViewTCFactory getDefault() {
        if (instance == null) {
            instance = new FormViewTCFactory();
        }

        return instance;
    }

    @Override
    public AbstractViewTopComponent createViewTC(DFView view, DFResultSet resultSet, DFEnvironmentRO env) {
        FormViewTopComponent tc = new FormViewTopComponent();
        tc.setView(view, resultSet);
        return tc;
    }

    private FormViewTCFactory() {
    }
}
