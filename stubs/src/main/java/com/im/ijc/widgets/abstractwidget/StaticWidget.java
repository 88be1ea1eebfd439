// Stand-in for the host application's API (not part of this module): base of widgets whose components are built once.
package com.im.ijc.widgets.abstractwidget;

import com.im.ijc.core.api.views.DesignerHandleDescriptor;

/**
 * A widget that builds its components once and keeps them for every mode.
 */
public abstract class StaticWidget<S extends CommonWidgetSettings<?>> extends AbstractWidget<S> {

    protected StaticWidget(DesignerHandleDescriptor descriptor) {
        super(descriptor);
    }
}
