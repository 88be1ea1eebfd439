// Stand-in for the host application's API (not part of this module): print layout of a form printed as one widget per page.
package com.im.ijc.core.api.views;

public interface FormViewSingleWidgetPrintLayout {

    int getDetailBandHeight();
}
