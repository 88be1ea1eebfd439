// Stand-in for the host application's API (not part of this module): property editors of widget settings.
package com.im.ijc.widgets.table.settings;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JColorChooser;
import javax.swing.JTabbedPane;

public final class WBPropertyEditors {

    private WBPropertyEditors() {
    }

    /** A colour that may be null ("default"); text "#rrggbb", custom editor a colour chooser. */
    public static class DefaultColorPropertyEditor extends PropertyEditorSupport {

        private static final String DEFAULT = "default";

        @Override
        public String getAsText() {
            Color c = (Color) getValue();
            return c == null ? DEFAULT : String.format("#%06x", c.getRGB() & 0xffffff);
        }

        @Override
        public void setAsText(String text) {
            String t = text == null ? "" : text.trim();
            if (t.isEmpty() || DEFAULT.equalsIgnoreCase(t)) {
                setValue(null);
                return;
            }
            try {
                setValue(Color.decode(t));
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Not a colour: " + text, ex);
            }
        }

        @Override
        public boolean supportsCustomEditor() {
            return true;
        }

        @Override
        public Component getCustomEditor() {
            Color c = (Color) getValue();
            JColorChooser chooser = new JColorChooser(c == null ? Color.WHITE : c);
            chooser.getSelectionModel().addChangeListener(e -> setValue(chooser.getColor()));
            return chooser;
        }
    }

    /** An int chosen among named values. */
    private abstract static class IntTagsEditor extends PropertyEditorSupport {

        private final String[] tags;
        private final int[] values;

        IntTagsEditor(String[] tags, int[] values) {
            this.tags = tags;
            this.values = values;
        }

        @Override
        public String[] getTags() {
            return tags.clone();
        }

        @Override
        public String getAsText() {
            Object v = getValue();
            for (int i = 0; i < values.length; i++) {
                if (v instanceof Integer && (Integer) v == values[i]) {
                    return tags[i];
                }
            }
            return String.valueOf(v);
        }

        @Override
        public void setAsText(String text) {
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equals(text)) {
                    setValue(values[i]);
                    return;
                }
            }
            throw new IllegalArgumentException("Unknown value: " + text);
        }
    }

    /** JTabbedPane tab placement. */
    public static class TabbedPaneTabsPlacementPropertyEditor extends IntTagsEditor {

        public TabbedPaneTabsPlacementPropertyEditor() {
            super(new String[]{"Top", "Left", "Bottom", "Right"},
                    new int[]{JTabbedPane.TOP, JTabbedPane.LEFT, JTabbedPane.BOTTOM, JTabbedPane.RIGHT});
        }
    }

    /** JTabbedPane tab layout policy. */
    public static class TabbedPaneTabsLayoutPropertyEditor extends IntTagsEditor {

        public TabbedPaneTabsLayoutPropertyEditor() {
            super(new String[]{"Wrap", "Scroll"},
                    new int[]{JTabbedPane.WRAP_TAB_LAYOUT, JTabbedPane.SCROLL_TAB_LAYOUT});
        }
    }
}
