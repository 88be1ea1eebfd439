package com.im.ijc.formview.ui;

import java.awt.event.MouseEvent;

import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

/**
 * Left-click selection through a {@link SelectProvider}. Unlike the library's select action, the
 * modifiers that invert the selection are given by the caller: SceneModel uses Shift to keep a
 * palette item armed and Shift or Ctrl to add to or remove from the selection.
 */
final class ModifierSelectAction extends WidgetAction.LockedAdapter {

    private final SelectProvider provider;
    private final int modifiersExMask;
    /**
     * The widget pressed on while the provider allows aiming; it is selected on release.
     */
    private Widget aimedWidget;

    ModifierSelectAction(SelectProvider provider, int modifiersExMask) {
        this.provider = provider;
        this.modifiersExMask = modifiersExMask;
    }

    @Override
    protected boolean isLocked() {
        return aimedWidget != null;
    }

    @Override
    public State mousePressed(Widget widget, WidgetMouseEvent event) {
        if (isLocked()) {
            return State.createLocked(widget, this);
        }
        if (event.getButton() != MouseEvent.BUTTON1 || event.getClickCount() != 1) {
            return State.REJECTED;
        }
        boolean invert = isInverting(event);
        if (!provider.isSelectionAllowed(widget, event.getPoint(), invert)) {
            return State.REJECTED;
        }
        if (provider.isAimingAllowed(widget, event.getPoint(), invert)) {
            // Aiming defers the selection to the release, so moving off the widget cancels it.
            aimedWidget = widget;
            return State.createLocked(widget, this);
        }
        provider.select(widget, event.getPoint(), invert);
        // The rest of the widget's chain still sees the press, so a drag can start moving the
        // widget that was just selected.
        return State.CHAIN_ONLY;
    }

    @Override
    public State mouseReleased(Widget widget, WidgetMouseEvent event) {
        if (!isLocked()) {
            return State.REJECTED;
        }
        Widget aimed = aimedWidget;
        aimedWidget = null;
        if (aimed == widget && widget.isHitAt(event.getPoint())) {
            provider.select(widget, event.getPoint(), isInverting(event));
        }
        return State.CONSUMED;
    }

    private boolean isInverting(WidgetMouseEvent event) {
        return (event.getModifiersEx() & modifiersExMask) != 0;
    }
}
