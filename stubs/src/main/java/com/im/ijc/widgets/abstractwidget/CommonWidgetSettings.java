// Stand-in for the host application's API (not part of this module): the settings (form data) of a widget, wrapping its forms-model widget.
package com.im.ijc.widgets.abstractwidget;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.commons.Callback;
import com.im.df.api.ddl.DFField;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.visual.action.ResizeProvider;

/**
 * Holds the forms-model widget W the settings are saved into, plus the designer's per-widget data:
 * preferred size, internal border spacing, size callbacks and queries (the scene registers them) and
 * the directions the widget may be resized in.
 */
public abstract class CommonWidgetSettings<W extends AbstractWidget> {

    private static final Logger LOG = Logger.getLogger(CommonWidgetSettings.class.getName());

    private final W widget;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final List<Callback<Dimension>> sizeCallbacks = new CopyOnWriteArrayList<>();
    private final List<Callable<Rectangle>> sizeQueries = new CopyOnWriteArrayList<>();
    private final Set<ResizeProvider.ControlPoint> resizeDirections =
            Collections.unmodifiableSet(EnumSet.allOf(ResizeProvider.ControlPoint.class));
    private String name;
    private Dimension preferredSize;
    private boolean internalBorderSpacingOn;

    protected CommonWidgetSettings(W widget) {
        this.widget = widget;
    }

    protected W getW() {
        return widget;
    }

    /** Writes the bound fields into the forms-model widget and returns it. */
    public W toFormsModel(List<? extends DFField> fields) {
        if (widget != null) {
            widget.setFields(fieldReferences(fields));
        }
        return widget;
    }

    static List<FieldReference> fieldReferences(List<? extends DFField> fields) {
        List<FieldReference> refs = new ArrayList<>();
        for (DFField f : fields) {
            if (f != null && f.getEntity() != null) {
                refs.add(new FieldReference(f.getEntity().getId(), f.getId()));
            }
        }
        return refs;
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        pcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }

    public boolean isInternalBorderSpacingOn() {
        return internalBorderSpacingOn;
    }

    public void setInternalBorderSpacingOn(boolean on) {
        setInternalBorderSpacingOn(on, true);
    }

    /** With fire false the change is silent (restoring, or following the scene's setting). */
    public void setInternalBorderSpacingOn(boolean on, boolean fire) {
        boolean old = internalBorderSpacingOn;
        internalBorderSpacingOn = on;
        if (fire) {
            firePropertyChange("internalBorderSpacingOn", old, on);
        }
    }

    /** Null when no size is stored. */
    public Dimension getPreferredSize() {
        return preferredSize == null ? null : new Dimension(preferredSize);
    }

    /** Fires "preferredSize" with the new Dimension. */
    public void setPreferredSize(Dimension size) {
        Dimension old = preferredSize;
        preferredSize = size == null ? null : new Dimension(size);
        firePropertyChange("preferredSize", old, getPreferredSize());
    }

    public void addSizeChangedCallback(Callback<Dimension> callback) {
        sizeCallbacks.add(callback);
    }

    /** Tells the scene that the widget's size changed by delta. */
    protected void fireSizeChanged(Dimension delta) {
        for (Callback<Dimension> c : sizeCallbacks) {
            c.apply(delta);
        }
    }

    public void addSizeQuery(Callable<Rectangle> query) {
        sizeQueries.add(query);
    }

    /** The widget's bounds without its border as the scene reports them, null when unknown. */
    protected Rectangle querySize() {
        for (Callable<Rectangle> q : sizeQueries) {
            try {
                Rectangle r = q.call();
                if (r != null) {
                    return r;
                }
            } catch (Exception ex) {
                LOG.log(Level.FINE, "Size query failed", ex);
            }
        }
        return null;
    }

    public Set<ResizeProvider.ControlPoint> getResizeDirections() {
        return resizeDirections;
    }
}
