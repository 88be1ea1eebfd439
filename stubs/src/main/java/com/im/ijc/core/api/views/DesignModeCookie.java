// Stand-in for the host application's API (not part of this module): marker in a view's lookup while it is in design mode.
package com.im.ijc.core.api.views;

public class DesignModeCookie {

    public DesignModeCookie() {
    }
}
