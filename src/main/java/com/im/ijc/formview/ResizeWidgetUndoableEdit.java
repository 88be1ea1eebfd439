package com.im.ijc.formview;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFLockable;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.support.DFUndoRedoException;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.Point;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.Widget;

/**
 * Undo step for resizing one widget. A resize may also move the widget (dragging a top or left
 * edge), so both the preferred location and the preferred bounds are kept for either side.
 */
final class ResizeWidgetUndoableEdit extends WidgetUndoableEdit {
    private final String widgetId;
    private Widget widget;
    private final Point oldLocation;
    private final Rectangle oldBounds;
    private final Point newLocation;
    private final Rectangle newBounds;

    ResizeWidgetUndoableEdit(String presentationName, DFLockable lockable, Widget widget, String widgetId,
            Point oldLocation, Rectangle oldBounds, Point newLocation, Rectangle newBounds) {
        super(presentationName, lockable);
        this.widget = widget;
        this.widgetId = widgetId;
        this.oldLocation = oldLocation;
        this.oldBounds = oldBounds;
        this.newLocation = newLocation;
        this.newBounds = newBounds;
    }

    @Override
    public void undoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        resizeTo(oldLocation, oldBounds);
    }

    @Override
    public void redoImpl(DFEnvironmentRW env) throws DFUndoRedoException {
        resizeTo(newLocation, newBounds);
    }

    private void resizeTo(Point location, Rectangle bounds) {
        UIUtilities.checkEDT();
        // The scene is read from the current widget rather than kept, because a re-created
        // widget may live in a re-created scene (the nested scene of a restored panel).
        // Copies are passed so that later changes of the widget do not alter the stored values.
        ((SceneModel) widget.getScene()).resizeWidget(widget, new Point(location), new Rectangle(bounds));
    }

    @Override
    void updateWidget(String widgetId, IJCWidget.DesignerHandle ijcWidget, Widget nbWidget) {
        if (this.widgetId.equals(widgetId)) {
            widget = nbWidget;
        }
    }
}
