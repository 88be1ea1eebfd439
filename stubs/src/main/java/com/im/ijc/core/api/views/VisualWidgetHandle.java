// Stand-in for the host application's API (not part of this module): a widget as it stands in its container (position, border).
package com.im.ijc.core.api.views;

import java.awt.Rectangle;

public interface VisualWidgetHandle {

    IJCWidget.DesignerHandle getWidget();

    Rectangle getPosition();

    int getBorderSize();

    WidgetContainer getWidgetContainer();
}
