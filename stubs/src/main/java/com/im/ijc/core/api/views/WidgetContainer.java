// Stand-in for the host application's API (not part of this module): a container of visual widgets, as seen by printing and paste.
package com.im.ijc.core.api.views;

import com.im.df.api.dml.DFResultSet;

import java.awt.Dimension;
import java.awt.Insets;

public interface WidgetContainer {

    String getName();

    Iterable<? extends VisualWidgetHandle> getWidgets(boolean onlyVisible);

    Iterable<? extends WidgetContainer> getContainers(boolean onlyVisible);

    Dimension getDimension();

    DFResultSet getResultSet();

    Insets getInsets();

    VisualWidgetHandle getContainerWidget();

    boolean isSingleWidgetPrintForm();

    FormViewSingleWidgetPrintLayout getSingleWidgetPrintLayout();
}
