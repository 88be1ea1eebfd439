/*
 * Describes one scene container of a form through the WidgetContainer interface: its name, result
 * set, widgets, nested containers, minimum size and single-widget print settings. Most queries are
 * delegated to the scene container at call time, so their results follow its current content. Only
 * the name, result set, scene container and optional container widget are stored. A null container
 * widget is allowed and yields zero insets, and equality and hash code use all four fields.
 */
package com.im.ijc.formview;

import com.google.common.base.Preconditions;
import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.views.FormViewSingleWidgetPrintLayout;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.formview.ui.SceneContainer;

import java.awt.Dimension;
import java.awt.Insets;

public class FormWidgetContainer implements WidgetContainer {

    private final String name;
    private final DFResultSet resultSet;
    private final SceneContainer sceneContainer;
    /**
     * May be null, while every other field is checked to be non-null in the constructor.
     */
    private final VisualWidgetHandle containerWidget;

    public FormWidgetContainer(String name, DFResultSet resultSet,
                SceneContainer sceneContainer, VisualWidgetHandle containerWidget) {
        this.name = Preconditions.checkNotNull(name, "name");
        this.resultSet = Preconditions.checkNotNull(resultSet, "resultSet");
        this.sceneContainer = Preconditions.checkNotNull(sceneContainer, "sceneContainer");
        this.containerWidget = containerWidget;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Iterable<VisualWidgetHandle> getWidgets(boolean onlyVisible) {
        return sceneContainer.getWidgetPersistentData();
    }

    @Override
    public Iterable<? extends WidgetContainer> getContainers(boolean onlyVisible) {
        return sceneContainer.getWidgetContainers();
    }

    @Override
    public Dimension getDimension() {
        return sceneContainer.getMinimumSizeForWidgets();
    }

    @Override
    public DFResultSet getResultSet() {
        return resultSet;
    }

    @Override
    public Insets getInsets() {
        if (containerWidget == null) {
            return new Insets(0, 0, 0, 0);
        }
        // Precondition: the widget behind a non-null container handle must implement
        // DesignerContainerHandle, otherwise the cast throws ClassCastException.
        return ((DesignerContainerHandle) containerWidget.getWidget()).getInsets();
    }

    @Override
    public VisualWidgetHandle getContainerWidget() {
        return containerWidget;
    }

    @Override
    public boolean isSingleWidgetPrintForm() {
        return sceneContainer.isSingleWidgetPrintForm();
    }

    @Override
    public FormViewSingleWidgetPrintLayout getSingleWidgetPrintLayout() {
        return sceneContainer.getSingleWidgetPrintLayout();
    }

    @Override
    public String toString() {
        return "FormWidgetContainer{" + "name=" + name + ", resultSet=" + resultSet + ", sceneContainer=" + sceneContainer + ", containerWidget=" + containerWidget + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a FormWidgetContainer.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FormWidgetContainer other = (FormWidgetContainer) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if (this.resultSet != other.resultSet && (this.resultSet == null || !this.resultSet.equals(other.resultSet))) {
            return false;
        }
        if (this.sceneContainer != other.sceneContainer && (this.sceneContainer == null || !this.sceneContainer.equals(other.sceneContainer))) {
            return false;
        }
        if (this.containerWidget != other.containerWidget && (this.containerWidget == null || !this.containerWidget.equals(other.containerWidget))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares with a multiplier of 23, so equal
        // containers get equal hashes, and a null field contributes 0.
        int hash = 3;
        hash = 23 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 23 * hash + (this.resultSet != null ? this.resultSet.hashCode() : 0);
        hash = 23 * hash + (this.sceneContainer != null ? this.sceneContainer.hashCode() : 0);
        hash = 23 * hash + (this.containerWidget != null ? this.containerWidget.hashCode() : 0);
        return hash;
    }

    /**
     * N-up printing is offered exactly when the scene container is not a single-widget print form.
     */
    public boolean enableNUpPrinting() {
        return !isSingleWidgetPrintForm();
    }
}
