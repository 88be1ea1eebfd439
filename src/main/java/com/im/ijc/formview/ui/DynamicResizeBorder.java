package com.im.ijc.formview.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Set;

import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.border.Border;

/**
 * Border of a selected widget in design mode: a frame inside a band of {@code size} pixels, with a
 * handle only for each direction the widget may be resized in. The insets equal the unselected
 * empty border's, so selecting a widget does not shift its content.
 */
final class DynamicResizeBorder implements Border {

    private final int size;
    private final Color color;
    /**
     * Kept by reference, so the handles follow the widget settings' current directions.
     */
    private final Set<ResizeProvider.ControlPoint> directions;

    DynamicResizeBorder(int size, Color color, Set<ResizeProvider.ControlPoint> directions) {
        this.size = size;
        this.color = color;
        this.directions = directions;
    }

    @Override
    public Insets getInsets() {
        return new Insets(size, size, size, size);
    }

    @Override
    public void paint(Graphics2D gr, Rectangle bounds) {
        gr.setColor(color);
        // The frame runs through the middle of the band, the handles fill it.
        int half = size / 2;
        gr.drawRect(bounds.x + half, bounds.y + half, bounds.width - 2 * half - 1, bounds.height - 2 * half - 1);
        if (directions == null) {
            return;
        }
        for (ResizeProvider.ControlPoint point : directions) {
            Rectangle handle = handleBounds(bounds, size, point);
            gr.fillRect(handle.x, handle.y, handle.width, handle.height);
        }
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * The square handle of side {@code size} for a control point inside the band of
     * {@code bounds}: corners at the corners, the others centred on their edge. The
     * EightResizePointsResolver hit-tests the same squares, so what is drawn is what can be
     * grabbed.
     */
    static Rectangle handleBounds(Rectangle bounds, int size, ResizeProvider.ControlPoint point) {
        int left = bounds.x;
        int centerX = bounds.x + (bounds.width - size) / 2;
        int right = bounds.x + bounds.width - size;
        int top = bounds.y;
        int centerY = bounds.y + (bounds.height - size) / 2;
        int bottom = bounds.y + bounds.height - size;
        switch (point) {
            case TOP_LEFT:
                return new Rectangle(left, top, size, size);
            case TOP_CENTER:
                return new Rectangle(centerX, top, size, size);
            case TOP_RIGHT:
                return new Rectangle(right, top, size, size);
            case CENTER_LEFT:
                return new Rectangle(left, centerY, size, size);
            case CENTER_RIGHT:
                return new Rectangle(right, centerY, size, size);
            case BOTTOM_LEFT:
                return new Rectangle(left, bottom, size, size);
            case BOTTOM_CENTER:
                return new Rectangle(centerX, bottom, size, size);
            case BOTTOM_RIGHT:
                return new Rectangle(right, bottom, size, size);
            default:
                throw new IllegalArgumentException("Unknown control point: " + point);
        }
    }
}
