// Stand-in for the host application's API (not part of this module): shows the focused widget's settings in a property sheet.
package com.im.ijc.core.api.actions;

import com.im.commons.ui.beans.BeanUtils;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.IJCWidget;

import java.beans.IntrospectionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;

public class IJCWidgetPropertiesAction extends FormAction {

    private static final Logger LOG = Logger.getLogger(IJCWidgetPropertiesAction.class.getName());

    @Override
    public void performAction() {
        AbstractViewTopComponent form = activeForm();
        IJCWidget widget = form == null ? null : form.getFocusedWidget();
        if (!(widget instanceof IJCWidget.DesignerHandle)) {
            return;
        }
        Object settings = ((IJCWidget.DesignerHandle) widget).getFormData();
        if (settings == null) {
            return;
        }
        try {
            BeanUtils.openPropertySheetForNode(new Node[]{new BeanNode<>(settings)});
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, "Cannot show the widget settings", ex);
        }
    }

    @Override
    public String getName() {
        return "Widget Properties";
    }
}
