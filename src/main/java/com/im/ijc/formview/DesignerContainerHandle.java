package com.im.ijc.formview;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.formview.ui.SceneContainer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;

/**
 *
 * Designer handle of a widget that contains other widgets.
 */
public interface DesignerContainerHandle<W extends AbstractWidget> extends IJCWidget.DesignerHandle, IJCWidget.WidgetContainerHandle {

    boolean updateFocusedDesignerHandle(IJCWidget.DesignerHandle designerHandleToFocus);

    /**
     * Updates currently/recently used designerHandle in this hierarchy.
     */
    void updateSelectedDesignerHandleInHierarchy(Set<IJCWidget.DesignerHandle> recentSelection);

    /**
     * Collects all designer handles in this hierarchy level and in nested levels.
     */
    void collectAllDesignerHandlesInHierarchy(Collection<? super IJCWidget.DesignerHandle> allHandles);

    /**
     * In this designer handle in this hierarchy level, dependent designer handles are found according to dependent DesignerHandles of selected
     * DesignerHandles
     *
     * @param allHandlesToDelete Set that is to be filled with the selected DesignerHandles and all their dependent DesignerHandles
     * @param rootHandlesToDelete Selected designer handles
     */
    void collectAllDependentDesignerHandlesInHierarchy(Set<IJCWidget.DesignerHandle> allHandlesToDelete, Collection<IJCWidget.DesignerHandle> rootHandlesToDelete);

    boolean ignoreEventAtPoint(Component comp);

    Object findSceneContainerAtPoint(Component comp);

    /**
     * Find best matching designer handle at location of mouse event.
     *
     * @param event Mouse event.
     *
     * @return DesignerHandle containing visual widget handle
     */
    IJCWidget.DesignerHandle findDesignerHandleAtPoint(MouseEvent event);

    /**
     * W binds this handle to one forms-model widget type, so settings can only be applied from a
     * widget of that type.
     */
    void setContainerSettings(W widget, CFClassifier classifier);

    SceneContainer findDesignerHandleSceneContainer(IJCWidget.DesignerHandle handle);

    SceneContainer getSceneContainer();

    /**
     * Unlike getSceneContainer, this yields every scene container of this handle rather than a
     * single one.
     */
    Iterable<SceneContainer> getAllSceneContainers();

    void attachParentSceneContainer(SceneContainer parentSceneContainer);

    IJCWidget.DesignerHandle findPreviousWidgetInHierarchy(IJCWidget.DesignerHandle ijcWidget);

    IJCWidget.DesignerHandle findNextWidgetInHierarchy(IJCWidget.DesignerHandle ijcWidget);

    boolean requestVisible(IJCWidget.DesignerHandle ijcWidget);

    boolean containsWidgetInHierarchy(IJCWidget.DesignerHandle ijcWidget);

    Dimension getMinimumSize();

    /**
     * FormWidgetContainer reports these insets as its own whenever it has a container widget.
     */
    Insets getInsets();

    WidgetContainer getWidgetContainer();

    /**
     * This overload takes a designer handle and returns a container for it; the no-argument form
     * takes none.
     */
    WidgetContainer getWidgetContainer(IJCWidget.DesignerHandle handle);
}
