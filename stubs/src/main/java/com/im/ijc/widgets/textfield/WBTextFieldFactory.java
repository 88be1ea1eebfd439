// Stand-in for the host application's API (not part of this module): the text field widget factory.
package com.im.ijc.widgets.textfield;

import com.chemaxon.ijc.form.api.TextFieldWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.widgets.common.GenericWidgetFactory;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * Makes text fields bound to one field (the first of the descriptor's fields).
 */
public class WBTextFieldFactory extends GenericWidgetFactory<TextFieldWidget> {

    public static final String FACTORY_ID = "textFieldWidgetFactory";

    public WBTextFieldFactory() {
    }

    @Override
    public String getFactoryId() {
        return FACTORY_ID;
    }

    @Override
    public String getDisplayName() {
        return "Text field";
    }

    @Override
    public IJCWidget.DesignerHandle createWidget(DesignerHandleDescriptor descriptor) {
        return new WBTextField(descriptor);
    }

    @Override
    public IJCWidget.DesignerHandle restoreWidget(DesignerHandleDescriptor descriptor) {
        return new WBTextField(descriptor);
    }

    /**
     * Without a field the user picks one of the root entity's fields (preselected: the first one the
     * form does not show yet); absent when cancelled or when there is none.
     */
    @Override
    public Optional<DesignerHandleDescriptor> askRebind(DesignerHandleDescriptor descriptor,
            List<? extends DFField> formBoundFields) {
        if (!descriptor.getFields().isEmpty()) {
            return Optional.of(descriptor);
        }
        DFView view = descriptor.getView();
        List<DFField> fields = view.getDataTree().getRootVertex().getEntity().getFields().getItems();
        if (fields.isEmpty()) {
            return Optional.absent();
        }
        JComboBox<String> combo = new JComboBox<>();
        int preselected = -1;
        for (int i = 0; i < fields.size(); i++) {
            combo.addItem(fields.get(i).getName());
            if (preselected < 0 && !formBoundFields.contains(fields.get(i))) {
                preselected = i;
            }
        }
        combo.setSelectedIndex(Math.max(0, preselected));
        JPanel panel = new JPanel(new BorderLayout(8, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JLabel("Field:"), BorderLayout.WEST);
        panel.add(combo, BorderLayout.CENTER);
        DialogDescriptor dd = new DialogDescriptor(panel, "Bind Text Field");
        if (DialogDisplayer.getDefault().notify(dd) != DialogDescriptor.OK_OPTION) {
            return Optional.absent();
        }
        DFField field = fields.get(combo.getSelectedIndex());
        return Optional.of(DesignerHandleDescriptor.of(descriptor.getId(), this, view, null,
                Collections.singletonList(field)));
    }
}
