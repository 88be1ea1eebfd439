package com.im.ijc.formview.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.action.MoveStrategy;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

/**
 * Drag-to-move action. A left press arms it and the first drag starts the movement; every later
 * drag and the release place the widget. {@link MultiMoveStrategyProvider} depends on this order:
 * getOriginalLocation runs once, right after movementStarted, and setNewLocation runs at least
 * twice (first drag and release), since its first call records the old positions and the later
 * ones the new positions.
 */
final class MoveAction extends WidgetAction.LockedAdapter {

    private final MoveStrategy strategy;
    private final MoveProvider provider;
    private Widget movingWidget;
    private boolean started;
    /**
     * Scene coordinates of the press. Scene coordinates stay valid while the widget moves, local
     * ones do not.
     */
    private Point pressSceneLocation;
    private Point originalLocation;

    MoveAction(MoveStrategy strategy, MoveProvider provider) {
        this.strategy = strategy;
        this.provider = provider;
    }

    @Override
    protected boolean isLocked() {
        return movingWidget != null;
    }

    @Override
    public State mousePressed(Widget widget, WidgetMouseEvent event) {
        if (isLocked()) {
            return State.createLocked(widget, this);
        }
        if (event.getButton() != MouseEvent.BUTTON1 || event.getClickCount() != 1) {
            return State.REJECTED;
        }
        movingWidget = widget;
        started = false;
        pressSceneLocation = widget.convertLocalToScene(event.getPoint());
        return State.createLocked(widget, this);
    }

    @Override
    public State mouseDragged(Widget widget, WidgetMouseEvent event) {
        if (movingWidget != widget) {
            return State.REJECTED;
        }
        if (!started) {
            // Starting on the first drag keeps a plain click from beginning a movement.
            started = true;
            provider.movementStarted(widget);
            originalLocation = provider.getOriginalLocation(widget);
        }
        move(widget, event.getPoint());
        return State.createLocked(widget, this);
    }

    @Override
    public State mouseReleased(Widget widget, WidgetMouseEvent event) {
        if (movingWidget != widget) {
            return State.REJECTED;
        }
        if (started) {
            move(widget, event.getPoint());
            provider.movementFinished(widget);
        }
        movingWidget = null;
        originalLocation = null;
        pressSceneLocation = null;
        return State.CONSUMED;
    }

    private void move(Widget widget, Point localPoint) {
        Point scenePoint = widget.convertLocalToScene(localPoint);
        Point suggested = new Point(originalLocation.x + scenePoint.x - pressSceneLocation.x,
                originalLocation.y + scenePoint.y - pressSceneLocation.y);
        // The strategy gets copies because it may adjust the points it is given in place.
        Point location = strategy.locationSuggested(widget, new Point(originalLocation), suggested);
        provider.setNewLocation(widget, location);
    }
}
