package com.im.ijc.formview;

import com.im.commons.progress.DFLockable;
import com.im.df.api.support.DFUndoableEdit;
import com.im.ijc.core.api.views.IJCWidget;

import org.netbeans.api.visual.widget.Widget;

/**
 * Base of the form designer's undo entries. Undo and redo of a deletion or creation bring a
 * widget back as a new handle with a new NetBeans widget, so every queued entry must be able to
 * switch to the new instances; FormDesignerUndoManager does that through updateWidget.
 */
abstract class WidgetUndoableEdit extends DFUndoableEdit {

    WidgetUndoableEdit(String presentationName, DFLockable lockable) {
        super(presentationName, lockable);
    }

    /**
     * Called on every queued entry when the widget with the given id has been re-created. An entry
     * that refers to that id replaces its references by the new handle or NetBeans widget; the
     * others ignore the call.
     */
    abstract void updateWidget(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget);
}
