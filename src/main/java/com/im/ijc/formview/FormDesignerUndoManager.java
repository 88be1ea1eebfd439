/*
 * Undo manager for form designer edits that can swap widget handles inside stored edits. When a
 * widget is recreated under the same ID, updateUndoEvents or updateRedoEvents passes the new
 * designer handle and visual widget to every edit on the matching stack.
 */
package com.im.ijc.formview;

import com.im.df.api.support.DFUndoManager;
import com.im.df.impl.db.undo.UndoManagerImpl;
import com.im.ijc.core.api.views.IJCWidget;

import org.netbeans.api.visual.widget.Widget;

class FormDesignerUndoManager
        extends UndoManagerImpl<WidgetUndoableEdit> implements DFUndoManager<WidgetUndoableEdit> {

    void updateUndoEvents(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget) {
        for (WidgetUndoableEdit e : getUndoStack()) {
            e.updateWidget(widgetId, ijcWidget, nbWidget);
        }
    }

    void updateRedoEvents(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget) {
        for (WidgetUndoableEdit e : getRedoStack()) {
            e.updateWidget(widgetId, ijcWidget, nbWidget);
        }
    }
}
