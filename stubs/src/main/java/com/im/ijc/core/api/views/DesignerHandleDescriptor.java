// Stand-in for the host application's API (not part of this module): what a widget factory needs to create or restore a widget.
package com.im.ijc.core.api.views;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFView;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DesignerHandleDescriptor {

    private final String id;
    private final String factoryId;
    private final IJCWidgetFactory factory;
    private final DFView view;
    private final CommonWidgetSettings<?> settings;
    private final AbstractWidget widget;
    private final List<? extends DFField> fields;

    private DesignerHandleDescriptor(String id, String factoryId, IJCWidgetFactory factory, DFView view,
            CommonWidgetSettings<?> settings, AbstractWidget widget, List<? extends DFField> fields) {
        this.id = id;
        this.factoryId = factoryId;
        this.factory = factory;
        this.view = view;
        this.settings = settings;
        this.widget = widget;
        this.fields = fields;
    }

    /** Restoring a saved widget: its fields come from its field references. */
    public static DesignerHandleDescriptor of(AbstractWidget widget, CommonWidgetSettings<?> settings, DFView view) {
        return new DesignerHandleDescriptor(widget.getId(), widget.getTypeId(), null, view, settings, widget, null);
    }

    public static DesignerHandleDescriptor of(String guid, IJCWidgetFactory factory, DFView view) {
        return of(guid, factory, view, null, null);
    }

    public static DesignerHandleDescriptor of(String guid, IJCWidgetFactory factory, DFView view,
            CommonWidgetSettings<?> settings, List<? extends DFField> fields) {
        return new DesignerHandleDescriptor(guid, factory.getFactoryId(), factory, view, settings, null, fields);
    }

    /** Pasting a copied widget with its (mapped) fields. */
    public static DesignerHandleDescriptor of(String guid, AbstractWidget widget, Collection<? extends DFField> fields,
            CommonWidgetSettings<? extends AbstractWidget> settings, DFView view) {
        List<DFField> list = fields == null ? null : new ArrayList<DFField>(fields);
        return new DesignerHandleDescriptor(guid, widget.getTypeId(), null, view, settings, widget, list);
    }

    public String getId() {
        return id;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public IJCWidgetFactory getFactory() {
        return factory != null ? factory : IJCWidgetFactoriesProvider.getDefault().findFactoryById(factoryId);
    }

    public DFView getView() {
        return view;
    }

    /** May be null. */
    public CommonWidgetSettings<?> getSettings() {
        return settings;
    }

    /** May be null. */
    public AbstractWidget getWidget() {
        return widget;
    }

    /** The given fields, else the widget's field references resolved in the view's data tree. */
    public List<? extends DFField> getFields() {
        if (fields != null) {
            return fields;
        }
        if (widget == null || view == null || widget.getFields() == null) {
            return Collections.emptyList();
        }
        Map<String, DFEntity> entities = new HashMap<>();
        for (DFEntity e : DIFUtilities.findAllTreeEntities(view.getDataTree().getRootVertex())) {
            entities.put(e.getId(), e);
        }
        List<DFField> result = new ArrayList<>();
        for (FieldReference ref : widget.getFields()) {
            DFEntity entity = entities.get(ref.getEntityId());
            DFItem item = entity == null ? null : entity.getFields().findItemById(ref.getFieldId());
            if (item instanceof DFField) {
                result.add((DFField) item);
            }
        }
        return result;
    }
}
