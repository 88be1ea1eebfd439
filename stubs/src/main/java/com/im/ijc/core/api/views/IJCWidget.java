// Stand-in for the host application's API (not part of this module): a widget of a view and its optional abilities.
package com.im.ijc.core.api.views;

import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.friend.data.ViewDataProvider;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.openide.util.Lookup;

public interface IJCWidget {

    Lookup getLookup();

    DFView getView();

    AbstractViewTopComponent getForm();

    /** May be null. */
    DFResultSet.VertexState getVertexState();

    List<? extends DFField> getBoundFields();

    /** A widget placed in a form designer. */
    interface DesignerHandle extends IJCWidget {

        String getID();

        String getFactoryId();

        boolean isFocusable();

        JComponent getBrowseModeComponent();

        JComponent getBuildModeRenderer();

        CommonWidgetSettings<?> getFormData();

        com.chemaxon.ijc.form.api.AbstractWidget toFormsModel();

        void setViewMode(ViewMode mode);

        void activate(ViewDataProvider viewDataProvider);

        void suspend();

        void resume();

        void release();

        /** Fires "customization" and "boundFields". */
        void addPropertyChangeListener(PropertyChangeListener listener);

        void removePropertyChangeListener(PropertyChangeListener listener);
    }

    interface ActionsProvider {

        Collection<? extends Action> getActions();
    }

    /** Marker: the widget's settings can be customized in the designer. */
    interface Customizable<T> {
    }

    interface Editable {

        boolean isSelectionEditable();

        void startEdit();

        void stopEdit(boolean commit);
    }

    interface Popupable {

        JPopupMenu getPopup();
    }

    interface Queryable {

        JComponent getQueryModeComponent();

        /** May be null. */
        JComponent getEditQueryComponent();
    }

    /** Non-generic on purpose: raw uses must keep the element types. */
    interface WidgetContainerHandle {

        Iterable<? extends WidgetContainer> getAllWidgetContainers();
    }
}
