package com.im.ijc.formview;

import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFView;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider;
import com.im.ijc.core.api.views.IJCWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;

/**
 * Body of the confirmation dialog shown before widgets are deleted. It lists the widgets that go
 * (the selected ones and those nested in them) and the fields bound to them, and offers to delete
 * those fields from the data tree as well. Deleting fields cannot be undone with the widgets, so
 * the option is off by default.
 */
class RemoveWidgetPanel extends JPanel {

    private final JCheckBox deleteFieldsCheckBox;

    RemoveWidgetPanel(DFView view, Set<DFField> boundFields, Set<IJCWidget.DesignerHandle> handlesToDelete) {
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JPanel lists = new JPanel();
        lists.setLayout(new BoxLayout(lists, BoxLayout.Y_AXIS));
        lists.add(leftAligned(new JLabel(getMessage("RemoveWidgetPanel.widgets", view.getName()))));
        lists.add(leftAligned(createList(describeWidgets(handlesToDelete))));
        lists.add(Box.createVerticalStrut(8));
        if (boundFields.isEmpty()) {
            lists.add(leftAligned(new JLabel(getMessage("RemoveWidgetPanel.noFields"))));
        } else {
            lists.add(leftAligned(new JLabel(getMessage("RemoveWidgetPanel.fields"))));
            lists.add(leftAligned(createList(describeFields(boundFields))));
        }
        add(lists, BorderLayout.CENTER);

        deleteFieldsCheckBox = new JCheckBox(getMessage("RemoveWidgetPanel.deleteFields"), false);
        // With no bound fields there is nothing the option could delete.
        deleteFieldsCheckBox.setEnabled(!boundFields.isEmpty());
        add(deleteFieldsCheckBox, BorderLayout.SOUTH);
    }

    /**
     * @return true when the user asked to delete the bound fields from the data tree too
     */
    boolean isDeleteField() {
        return deleteFieldsCheckBox.isSelected();
    }

    private static List<String> describeWidgets(Collection<IJCWidget.DesignerHandle> handles) {
        List<String> names = new ArrayList<>();
        for (IJCWidget.DesignerHandle handle : handles) {
            // Widgets have no names of their own: the widget type plus its bound fields is what
            // the user recognizes on the form.
            IJCWidgetFactory factory = IJCWidgetFactoriesProvider.getDefault().findFactoryById(handle.getFactoryId());
            String type = factory != null ? factory.getDisplayName() : handle.getFactoryId();
            List<? extends DFField> fields = handle.getBoundFields();
            if (fields.isEmpty()) {
                names.add(type);
            } else {
                List<String> fieldNames = new ArrayList<>();
                for (DFField field : fields) {
                    fieldNames.add(field.getName());
                }
                names.add(getMessage("RemoveWidgetPanel.boundWidget", type, String.join(", ", fieldNames)));
            }
        }
        names.sort(null);
        return names;
    }

    private static List<String> describeFields(Collection<DFField> fields) {
        List<String> names = new ArrayList<>();
        for (DFField field : fields) {
            names.add(getMessage("RemoveWidgetPanel.field", field.getName(), field.getEntity().getName()));
        }
        return names;
    }

    private static JScrollPane createList(List<String> items) {
        JList<String> list = new JList<>(items.toArray(new String[0]));
        list.setVisibleRowCount(Math.min(Math.max(items.size(), 1), 8));
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(360, scrollPane.getPreferredSize().height));
        return scrollPane;
    }

    private static <C extends JComponent> C leftAligned(C component) {
        // BoxLayout centres components with the default alignment; lists read better on the left.
        component.setAlignmentX(LEFT_ALIGNMENT);
        return component;
    }

    private static String getMessage(String key, Object... args) {
        return NbBundle.getMessage(RemoveWidgetPanel.class, key, args);
    }
}
