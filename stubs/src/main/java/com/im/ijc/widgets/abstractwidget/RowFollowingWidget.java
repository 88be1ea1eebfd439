// Stand-in for the host application's API (not part of this module): base of widgets that show the rows of their vertex state.
package com.im.ijc.widgets.abstractwidget;

import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.data.ViewDataProvider;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.ViewMode;

import java.awt.EventQueue;

import javax.swing.event.ChangeListener;

/**
 * Follows the current vertex state (it may change with activation) and shows its data again, on
 * the event thread, whenever its rows change and the widget is not suspended.
 */
public abstract class RowFollowingWidget<S extends CommonWidgetSettings<?>> extends StaticWidget<S> {

    private final ChangeListener rowListener = e -> showDataLater();
    private DFResultSet.VertexState listened;

    protected RowFollowingWidget(DesignerHandleDescriptor descriptor) {
        super(descriptor);
    }

    /** Shows the data of the current vertex state; runs on the event thread. */
    protected abstract void showData();

    @Override
    protected void modeChanged(ViewMode oldMode, ViewMode newMode) {
        if (newMode == ViewMode.BROWSE) {
            listen();
        }
    }

    @Override
    public void activate(ViewDataProvider viewDataProvider) {
        super.activate(viewDataProvider);
        listen();
    }

    @Override
    public void resume() {
        super.resume();
        listen();
    }

    @Override
    public void release() {
        if (listened != null) {
            listened.removeChangeListener(rowListener);
            listened = null;
        }
        super.release();
    }

    private void listen() {
        DFResultSet.VertexState vs = getVertexState();
        if (vs != listened) {
            if (listened != null) {
                listened.removeChangeListener(rowListener);
            }
            listened = vs;
            if (vs != null) {
                vs.addChangeListener(rowListener);
            }
        }
        showDataLater();
    }

    private void showDataLater() {
        if (isSuspended()) {
            return;
        }
        if (EventQueue.isDispatchThread()) {
            showData();
        } else {
            EventQueue.invokeLater(this::showData);
        }
    }
}
