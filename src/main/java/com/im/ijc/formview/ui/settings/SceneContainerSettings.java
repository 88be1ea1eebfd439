/*
 * Holds the background color, border size and internal-spacing flag of a form scene container. It
 * exposes them both as bean properties that fire change events and as a NetBeans property sheet.
 * toNode wraps a given settings object in a leaf node whose properties read and write through this
 * object's getters and setters, so edits made in the sheet reach registered listeners. Listener
 * support is created lazily on the first addPropertyChangeListener; until then, setters change
 * fields without notifying anyone. The inWidget flag is plain state that fires no event.
 */
package com.im.ijc.formview.ui.settings;

import com.chemaxon.ijc.form.api.Form;
import com.im.commons.ui.Colors;
import com.im.commons.ui.beans.BeanUtils;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.NbBundle;

public class SceneContainerSettings {

    private final static Logger LOG = Logger.getLogger(SceneContainerSettings.class.getName());

    public static final String PROP_BACKGROUND_COLOR = "backgroundColor";
    public static final String PROP_BORDER_SPACING = "borderSpacing";
    public static final String PROP_BORDER_SIZE = "borderSize";

    /**
     * Stays null until the first listener is registered; removePropertyChangeListener and
     * firePropertyChange both check for null, so removing or firing before that does nothing.
     */
    private PropertyChangeSupport propChangeSupport;

    private Color backgroundColor;
    private int initialBorderSize;
    private boolean internalBorderSpacing;

    /* Indicates that this widget is contained as a subwidget inside
    * another widget (boolean flag)
    */
    private boolean inWidget;

    /**
     * The node keeps a reference to the settings object rather than its values, and each property
     * reads from and writes to that object whenever the sheet asks.
     */
    public static Node toNode(final SceneContainerSettings settings) {
        return new AbstractNode(Children.LEAF) {
            @Override
            protected Sheet createSheet() {
                Sheet sheet = super.createSheet();
                Sheet.Set sheetSet = Sheet.createPropertiesSet();

                // If either reflective property throws NoSuchMethodException, the exception is
                // logged at INFO and the whole properties set is never added to the sheet. The
                // node then shows no properties, including the color property that was already
                // built.
                try {
                    Node.Property<Color> backColorProperty = new PropertySupport.ReadWrite<Color>(
                            getMessage("SceneContainerSettings.backColorName"),
                            Color.class,
                            getMessage("SceneContainerSettings.backColorDisplayName"),
                            getMessage("SceneContainerSettings.backColorDesc")) {

                        // A null background color counts as the default state.
                        @Override
                        public boolean isDefaultValue() {
                            return settings.getBackgroundColor() == null;
                        }

                        @Override
                        public Color getValue() {
                            return settings.getBackgroundColor();
                        }

                        @Override
                        public void setValue(Color backgroundColor) {
                            settings.setBackgroundColor(backgroundColor);
                        }

                        // Goes through setBackgroundColor, so listeners get an event for the
                        // restored form-wide default, which Colors converts to an AWT Color.
                        @Override
                        public void restoreDefaultValue() throws IllegalAccessException, InvocationTargetException {
                            // default value
                            settings.setBackgroundColor(Colors.toAwtColor(Form.getDefaultBackgroundColor()));
                        }

                        @Override
                        public boolean supportsDefaultValue() {
                            return true;
                        }

                        // Wraps the standard Color editor with BeanUtils and passes the localized
                        // text to use for a null color.
                        @Override
                        public PropertyEditor getPropertyEditor() {
                            return BeanUtils.propertyEditorWithNullValue(
                                    super.getPropertyEditor(),
                                    getMessage("SceneContainerSettings.backColorNull"));
                        }
                    };

                    sheetSet.put(backColorProperty);

                    // PropertySupport.Reflection finds the accessors from the property name.
                    // "initialBorderSize" resolves to getInitialBorderSize/setInitialBorderSize,
                    // and the boolean "internalBorderSpacing" resolves to
                    // isInternalBorderSpacing/setInternalBorderSpacing. Renaming those methods
                    // makes this throw NoSuchMethodException.
                    sheetSet.put(createNodeProperty(Integer.TYPE,
                            "initialBorderSize", "border"));
                    sheetSet.put(createNodeProperty(Boolean.TYPE,
                            "internalBorderSpacing", "internalSpacing"));

                    sheet.put(sheetSet);
                } catch (NoSuchMethodException ex) {
                    LOG.log(Level.INFO, null, ex);
                }

                return sheet;
            }

            // The reflective propName only selects the accessors; setName then replaces the name
            // with a bundle value. The three texts come from keys built from bundleName, so
            // "border" reads SceneContainerSettings.borderName, borderDisplayName and borderDesc.
            private <T> Node.Property<T> createNodeProperty(Class<T> clazz,
                    String propName, String bundleName) throws NoSuchMethodException {

                Node.Property<T> prop = new PropertySupport.Reflection<T>(
                        settings, clazz, propName);

                prop.setName(getMessage("SceneContainerSettings." + bundleName + "Name"));
                prop.setDisplayName(getMessage(
                        "SceneContainerSettings." + bundleName + "DisplayName"));
                prop.setShortDescription(getMessage(
                        "SceneContainerSettings." + bundleName + "Desc"));

                return prop;
            }

            @Override
            public String getDisplayName() {
                return getMessage("SceneContainerSettings.DisplayName");
            }
        };
    }

    public int getInitialBorderSize() {
        return initialBorderSize;
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
     * setting 5 over 5 sends no event.
     */
    public void setInitialBorderSize(int initialBorderSize) {
        int old = this.initialBorderSize;
        this.initialBorderSize = initialBorderSize;
        firePropertyChange(PROP_BORDER_SIZE, old, initialBorderSize);
    }

    public boolean isInternalBorderSpacing() {
        return internalBorderSpacing;
    }

    public void setInternalBorderSpacing(boolean internalBorderSpacing) {
        boolean old = this.internalBorderSpacing;
        this.internalBorderSpacing = internalBorderSpacing;
        firePropertyChange(PROP_BORDER_SPACING, old, internalBorderSpacing);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Setting null over null still fires, because PropertyChangeSupport skips an event only when
     * the values are equal and non-null.
     */
    public void setBackgroundColor(Color backgroundColor) {
        Color old = this.backgroundColor;
        this.backgroundColor = backgroundColor;
        firePropertyChange(PROP_BACKGROUND_COLOR, old, backgroundColor);
    }

    public boolean isInWidget() {
        return inWidget;
    }

    /**
     * Unlike the other setters, this one fires no property change.
     */
    public void setInWidget(boolean inWidget) {
        this.inWidget = inWidget;
    }

    /**
     * Looks up the key in the NbBundle resources of this class's package, and the params fill the
     * message placeholders.
     */
    private static String getMessage(String key, Object... params) {
        return NbBundle.getMessage(
                SceneContainerSettings.class, key, params);
    }

    /**
     * Synchronized so that two threads adding the first listeners create a single support object.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (propChangeSupport == null) {
            propChangeSupport = new PropertyChangeSupport(this);
        }
        propChangeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propChangeSupport != null) {
            propChangeSupport.removePropertyChangeListener(listener);
        }
    }

    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (propChangeSupport != null) {
            propChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }
}
