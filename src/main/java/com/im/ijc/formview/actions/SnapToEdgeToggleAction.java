package com.im.ijc.formview.actions;

import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.formview.DesignerContainerHandle;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.formview.ui.SceneModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Toolbar toggle for snapping moved and resized widgets to the edges of the other widgets. Each
 * scene keeps its own flag (a panel or tab has a scene of its own), so the toggle sets it on the
 * form's scene and on every nested one. Its selected state is the form's snap-to-edge.
 */
public class SnapToEdgeToggleAction extends AbstractAction {

    private final FormViewTopComponent form;

    public SnapToEdgeToggleAction(FormViewTopComponent form) {
        super(NbBundle.getMessage(SnapToEdgeToggleAction.class, "SnapToEdgeToggleAction.name"),
                ImageUtilities.loadImageIcon("com/im/ijc/formview/actions/snapToEdge.png", false));
        this.form = form;
        putValue(SHORT_DESCRIPTION, NbBundle.getMessage(SnapToEdgeToggleAction.class, "SnapToEdgeToggleAction.tooltip"));
        SceneModel scene = form.getSceneModel();
        putValue(SELECTED_KEY, scene != null ? scene.isSnapToEdge() : AbstractViewTopComponent.isDefaultSnapToEdge());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean snap;
        if (e != null && (e.getSource() instanceof JToggleButton || e.getSource() instanceof JCheckBoxMenuItem)) {
            // A toggle component has already flipped its state (and SELECTED_KEY with it).
            snap = ((AbstractButton) e.getSource()).isSelected();
        } else {
            // A plain button or a direct call flips the current state.
            snap = !Boolean.TRUE.equals(getValue(SELECTED_KEY));
        }
        putValue(SELECTED_KEY, snap);
        SceneModel scene = form.getSceneModel();
        if (scene == null) {
            return;
        }
        scene.setSnapToEdge(snap);
        // getWidgets() holds the nested widgets too, so every container at any depth is reached.
        for (IJCWidget.DesignerHandle handle : form.getWidgets()) {
            if (handle instanceof DesignerContainerHandle) {
                for (SceneContainer sc : ((DesignerContainerHandle<?>) handle).getAllSceneContainers()) {
                    sc.getSceneModel().setSnapToEdge(snap);
                }
            }
        }
    }
}
