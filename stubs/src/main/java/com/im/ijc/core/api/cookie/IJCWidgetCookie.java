// Stand-in for the host application's API (not part of this module): context cookie carrying a widget.
package com.im.ijc.core.api.cookie;

import com.im.ijc.core.api.views.IJCWidget;

public interface IJCWidgetCookie {

    IJCWidget getWidget();
}
