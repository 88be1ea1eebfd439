/*
 * Holds a designer widget handle together with its bounds, container and border size. Equality and
 * hash code depend only on the widget, so two handles for the same widget with different bounds
 * are equal and count as one key in maps and sets. toString shows the widget and bounds only.
 */
package com.im.ijc.formview.ui.settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;

import java.awt.Rectangle;

import net.jcip.annotations.Immutable;

@Immutable
public class VisualWidgetHandleImpl implements VisualWidgetHandle {
    private final IJCWidget.DesignerHandle widget;
    /**
     * The Rectangle reference passed in is stored and returned by getPosition as is, and Rectangle
     * itself is mutable.
     */
    private final Rectangle bounds;
    private final int borderSize;
    private final WidgetContainer container;
    
    public VisualWidgetHandleImpl(IJCWidget.DesignerHandle widget, Rectangle bounds, WidgetContainer container, int borderSize) {
        this.widget = widget;
        this.bounds = bounds;
        this.borderSize = borderSize;
        this.container = container;
    }
    
    @Override
    public IJCWidget.DesignerHandle getWidget() {
        return widget;
    }

    @Override
    public Rectangle getPosition() {
        return bounds;
    }

    @Override
    public int getBorderSize() {
        return borderSize;
    }

    @Override
    public WidgetContainer getWidgetContainer() {
        return container;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
                add("widget", widget).
                add("bounds", bounds).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VisualWidgetHandleImpl other = (VisualWidgetHandleImpl) obj;
        return Objects.equal(this.widget, other.widget);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(widget);
    }
}
