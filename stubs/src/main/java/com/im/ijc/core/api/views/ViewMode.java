// Stand-in for the host application's API (not part of this module): the modes a view window can be in.
package com.im.ijc.core.api.views;

public enum ViewMode {
    DESIGN, QUERY, BROWSE, CODE
}
