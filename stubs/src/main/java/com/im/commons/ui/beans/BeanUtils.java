// Stand-in for the host application's API (not part of this module): property sheet dialog and property editor helpers.
package com.im.commons.ui.beans;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.Node;

public final class BeanUtils {

    private BeanUtils() {
    }

    /** Shows the nodes' properties in a modal dialog; true once it is closed. */
    public static boolean openPropertySheetForNode(Node[] nodes) {
        PropertySheet sheet = new PropertySheet();
        sheet.setNodes(nodes);
        sheet.setPreferredSize(new Dimension(420, 320));
        String title = nodes.length == 1 ? nodes[0].getDisplayName() : "Properties";
        // The sheet applies each edit at once, so there is nothing to cancel: the dialog only
        // closes, and closing it ends the editing.
        DialogDescriptor dd = new DialogDescriptor(sheet, title, true, new Object[]{DialogDescriptor.OK_OPTION},
                DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, null);
        DialogDisplayer.getDefault().notify(dd);
        return true;
    }

    /** Wraps the editor so that a null value is shown as nullValueText. */
    public static PropertyEditor propertyEditorWithNullValue(PropertyEditor editor, String nullValueText) {
        return editor == null ? null : new NullValueEditor(editor, nullValueText);
    }

    private static final class NullValueEditor implements PropertyEditor {

        private final PropertyEditor delegate;
        private final String nullText;

        NullValueEditor(PropertyEditor delegate, String nullText) {
            this.delegate = delegate;
            this.nullText = nullText;
        }

        @Override
        public void setValue(Object value) {
            delegate.setValue(value);
        }

        @Override
        public Object getValue() {
            return delegate.getValue();
        }

        @Override
        public boolean isPaintable() {
            return delegate.isPaintable();
        }

        @Override
        public void paintValue(Graphics g, Rectangle box) {
            if (getValue() != null) {
                delegate.paintValue(g, box);
                return;
            }
            FontMetrics fm = g.getFontMetrics();
            g.drawString(nullText, box.x, box.y + (box.height - fm.getHeight()) / 2 + fm.getAscent());
        }

        @Override
        public String getJavaInitializationString() {
            return delegate.getJavaInitializationString();
        }

        @Override
        public String getAsText() {
            return getValue() == null ? nullText : delegate.getAsText();
        }

        @Override
        public void setAsText(String text) {
            delegate.setAsText(text);
        }

        @Override
        public String[] getTags() {
            return delegate.getTags();
        }

        @Override
        public Component getCustomEditor() {
            return delegate.getCustomEditor();
        }

        @Override
        public boolean supportsCustomEditor() {
            return delegate.supportsCustomEditor();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            delegate.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            delegate.removePropertyChangeListener(listener);
        }
    }
}
