// Stand-in for the host application's API (not part of this module): base of the form widgets (designer handles).
package com.im.ijc.widgets.abstractwidget;

import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.data.ViewDataProvider;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * A widget in a form: id, view, factory id, bound fields, settings, a lookup holding the widget
 * itself, the view mode and the activation state. Settings changes are passed on to listeners as
 * "customization" events.
 */
public abstract class AbstractWidget<S extends CommonWidgetSettings<?>>
        implements IJCWidget.DesignerHandle, IJCWidget.Customizable<S> {

    private final String id;
    private final String factoryId;
    private final DFView view;
    private final CommonWidgetSettings<?> descriptorSettings;
    private final InstanceContent lookupContent = new InstanceContent();
    private final Lookup lookup = new AbstractLookup(lookupContent);
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final PropertyChangeListener settingsListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            pcs.firePropertyChange("customization", null, evt.getPropertyName());
        }
    };
    private final List<CommonWidgetSettings<?>> listenedSettings = new ArrayList<>();
    private List<DFField> boundFields;
    private CommonWidgetSettings<?> formData;
    private AbstractViewTopComponent form;
    private ViewMode mode;
    private ViewDataProvider viewDataProvider;
    private boolean activated;
    private boolean suspended;

    protected AbstractWidget(DesignerHandleDescriptor descriptor) {
        this.id = descriptor.getId();
        this.factoryId = descriptor.getFactoryId();
        this.view = descriptor.getView();
        this.descriptorSettings = descriptor.getSettings();
        this.boundFields = withoutNulls(descriptor.getFields());
        lookupContent.add(this);
    }

    private static List<DFField> withoutNulls(List<? extends DFField> fields) {
        List<DFField> result = new ArrayList<>();
        if (fields != null) {
            for (DFField f : fields) {
                if (f != null) {
                    result.add(f);
                }
            }
        }
        return Collections.unmodifiableList(result);
    }

    public abstract S getWidgetSettings();

    /** Subclasses add their abilities (e.g. IJCWidget.Queryable) to the lookup here. */
    protected InstanceContent getLookupContent() {
        return lookupContent;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getFactoryId() {
        return factoryId;
    }

    @Override
    public DFView getView() {
        return view;
    }

    @Override
    public AbstractViewTopComponent getForm() {
        if (form == null) {
            form = AbstractViewTopComponent.findForm(view);
        }
        return form;
    }

    /** The data provider's vertex state once activated, else the form's root vertex state. */
    @Override
    public DFResultSet.VertexState getVertexState() {
        DFResultSet.VertexState vs = viewDataProvider != null ? viewDataProvider.getVertexState() : null;
        if (vs == null) {
            AbstractViewTopComponent f = getForm();
            DFResultSet rs = f != null ? f.getResultSet() : null;
            vs = rs != null ? rs.getRootVertexState() : null;
        }
        return vs;
    }

    @Override
    public List<? extends DFField> getBoundFields() {
        return boundFields;
    }

    /** Fires "boundFields". */
    protected void setBoundFields(List<? extends DFField> fields) {
        List<DFField> old = boundFields;
        boundFields = withoutNulls(fields);
        pcs.firePropertyChange("boundFields", old, boundFields);
    }

    /**
     * The descriptor's settings, else the subclass's settings, else (a subclass asking from its
     * constructor before its settings exist) a plain holder; fixed on first use.
     */
    @Override
    public CommonWidgetSettings<?> getFormData() {
        // The subclass's own settings are the live ones. A subclass that asks before it made them
        // (a constructor) gets an interim holder whose preferred size moves over later.
        CommonWidgetSettings<?> live = getWidgetSettings() != null ? getWidgetSettings() : descriptorSettings;
        if (live != null && live != formData) {
            if (formData != null && live.getPreferredSize() == null) {
                live.setPreferredSize(formData.getPreferredSize());
            }
            formData = live;
        } else if (formData == null) {
            formData = new CommonWidgetSettings<com.chemaxon.ijc.form.api.AbstractWidget>(null) {
            };
        }
        return formData;
    }

    @Override
    public com.chemaxon.ijc.form.api.AbstractWidget toFormsModel() {
        com.chemaxon.ijc.form.api.AbstractWidget w = getWidgetSettings().toFormsModel(boundFields);
        w.setId(id);
        w.setFields(CommonWidgetSettings.fieldReferences(boundFields));
        return w;
    }

    protected ViewMode getViewMode() {
        return mode;
    }

    @Override
    public void setViewMode(ViewMode mode) {
        if (mode != this.mode) {
            ViewMode old = this.mode;
            this.mode = mode;
            modeChanged(old, mode);
        }
    }

    /** Called when the view mode changes (the first time with old mode null). */
    protected void modeChanged(ViewMode oldMode, ViewMode newMode) {
    }

    @Override
    public void activate(ViewDataProvider viewDataProvider) {
        this.viewDataProvider = viewDataProvider;
        activated = true;
        suspended = false;
    }

    public boolean isActivated() {
        return activated;
    }

    protected boolean isSuspended() {
        return suspended;
    }

    @Override
    public void suspend() {
        suspended = true;
    }

    @Override
    public void resume() {
        suspended = false;
    }

    @Override
    public void release() {
        activated = false;
        viewDataProvider = null;
        for (CommonWidgetSettings<?> s : listenedSettings) {
            s.removePropertyChangeListener(settingsListener);
        }
        listenedSettings.clear();
    }

    public boolean isMultipleRow() {
        return false;
    }

    public boolean handleOnDoubleClick() {
        return false;
    }

    /** The first listener also starts the forwarding of settings changes as "customization". */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listenedSettings.isEmpty()) {
            listenSettings(getFormData());
            listenSettings(getWidgetSettings());
        }
        pcs.addPropertyChangeListener(listener);
    }

    private void listenSettings(CommonWidgetSettings<?> s) {
        if (s != null && !listenedSettings.contains(s)) {
            s.addPropertyChangeListener(settingsListener);
            listenedSettings.add(s);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + boundFields.size() + " fields]";
    }
}
