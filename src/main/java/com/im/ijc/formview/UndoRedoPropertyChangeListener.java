package com.im.ijc.formview;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.commons.Pair;
import com.im.commons.Triplet;
import com.im.df.api.support.DFUndoManager;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.ui.SceneContainer;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.visual.widget.Widget;
import org.openide.util.NbBundle;

/**
 * Turns the widget change events of a form into undo entries of the form's undo manager. The form
 * fires the events on its own PropertyChangeSupport; the property name is the name of an
 * {@link Event} constant and the values carry what the matching edit needs.
 */
class UndoRedoPropertyChangeListener implements PropertyChangeListener {
    private static final Logger LOG = Logger.getLogger(UndoRedoPropertyChangeListener.class.getName());

    /**
     * The events the form fires; their names are the property names.
     */
    enum Event {
        /** New value: the added IJCWidget.DesignerHandle. */
        ADD_WIDGET,
        /** Old value: the triplets (handle, forms-model snapshot, scene container) of the deleted widgets. */
        DELETE_WIDGET,
        /** New value: widget id to (NetBeans widget, old location, new location). */
        MOVE_WIDGET,
        /** Old value: (NetBeans widget, widget id); new value: ((old location, old bounds), (new location, new bounds)). */
        RESIZE_WIDGET
    }

    private final FormViewTopComponent topComponent;

    UndoRedoPropertyChangeListener(FormViewTopComponent topComponent) {
        this.topComponent = topComponent;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        WidgetUndoableEdit edit = createEdit(Event.valueOf(evt.getPropertyName()), evt);
        if (edit != null) {
            getUndoManager().addEdit(edit);
        }
    }

    @SuppressWarnings("unchecked")
    private DFUndoManager<WidgetUndoableEdit> getUndoManager() {
        // The form hands out its FormDesignerUndoManager through the raw host type.
        return topComponent.getUndoManager();
    }

    @SuppressWarnings("unchecked")
    private WidgetUndoableEdit createEdit(Event event, PropertyChangeEvent evt) {
        switch (event) {
            case ADD_WIDGET: {
                IJCWidget.DesignerHandle handle = (IJCWidget.DesignerHandle) evt.getNewValue();
                SceneContainer sc = topComponent.findDesignerHandleSceneContainer(handle);
                if (sc == null) {
                    // Without its scene the widget cannot be removed again, so no entry is made.
                    LOG.log(Level.FINE, "no scene container for added widget {0}", handle);
                    return null;
                }
                return new CreateWidgetUndoableEdit(getMessage("UndoRedo.addWidget"), topComponent, handle,
                        sc.toVisualWidgetHandle(handle), sc);
            }
            case DELETE_WIDGET: {
                Collection<Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer>> triplets =
                        (Collection<Triplet<IJCWidget.DesignerHandle, AbstractWidget, SceneContainer>>) evt.getOldValue();
                return triplets == null || triplets.isEmpty() ? null
                        : new DeleteWidgetUndoableEdit(getMessage("UndoRedo.deleteWidgets"), topComponent, triplets);
            }
            case MOVE_WIDGET: {
                Map<String, Triplet<Widget, Point, Point>> widgets = (Map<String, Triplet<Widget, Point, Point>>) evt.getNewValue();
                // MoveWidgetUndoableEdit reads the scene from the first entry, so it needs one.
                return widgets == null || widgets.isEmpty() ? null
                        : new MoveWidgetUndoableEdit(getMessage("UndoRedo.moveWidgets"), topComponent.getSchema().getLockable(), widgets);
            }
            case RESIZE_WIDGET: {
                Pair<Widget, String> source = (Pair<Widget, String>) evt.getOldValue();
                Pair<Pair<Point, Rectangle>, Pair<Point, Rectangle>> change =
                        (Pair<Pair<Point, Rectangle>, Pair<Point, Rectangle>>) evt.getNewValue();
                return new ResizeWidgetUndoableEdit(getMessage("UndoRedo.resizeWidget"), topComponent.getSchema().getLockable(),
                        source.first, source.second, change.first.first, change.first.second, change.second.first, change.second.second);
            }
            default:
                throw new IllegalArgumentException("Unknown event: " + event);
        }
    }

    private static String getMessage(String key) {
        return NbBundle.getMessage(UndoRedoPropertyChangeListener.class, key);
    }
}
