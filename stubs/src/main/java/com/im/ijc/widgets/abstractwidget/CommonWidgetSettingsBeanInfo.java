// Stand-in for the host application's API (not part of this module): BeanInfo base of widget settings, texts from the subclass's Bundle.
package com.im.ijc.widgets.abstractwidget;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

/**
 * Texts come from the Bundle.properties of the BeanInfo subclass's package: the bean's display name
 * under the key given to the constructor, and for each property {@code PROP_<name>} (display name)
 * and {@code HINT_<name>} (short description). The described bean class is the BeanInfo's class
 * name without "BeanInfo". The base adds the property "name".
 */
public abstract class CommonWidgetSettingsBeanInfo extends SimpleBeanInfo {

    private static final Logger LOG = Logger.getLogger(CommonWidgetSettingsBeanInfo.class.getName());

    private final Class<?> beanInfoClass;
    private final String displayNameKey;

    protected CommonWidgetSettingsBeanInfo(Class<?> beanInfoClass, String displayNameKey) {
        this.beanInfoClass = beanInfoClass;
        this.displayNameKey = displayNameKey;
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        String beanName = beanInfoClass.getName().substring(0, beanInfoClass.getName().length() - "BeanInfo".length());
        try {
            BeanDescriptor bd = new BeanDescriptor(Class.forName(beanName, false, beanInfoClass.getClassLoader()));
            bd.setDisplayName(text(displayNameKey, bd.getName()));
            return bd;
        } catch (ClassNotFoundException ex) {
            LOG.log(Level.WARNING, "No bean class for " + beanInfoClass.getName(), ex);
            return null;
        }
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        List<PropertyDescriptor> list = new ArrayList<>();
        try {
            addPropertyDescriptors(list);
        } catch (IntrospectionException ex) {
            LOG.log(Level.WARNING, "Cannot describe the properties of " + beanInfoClass.getName(), ex);
            return null;
        }
        return list.toArray(new PropertyDescriptor[0]);
    }

    protected void addPropertyDescriptors(List<PropertyDescriptor> list) throws IntrospectionException {
        list.add(createLocalizedProperty("name", CommonWidgetSettings.class, false));
    }

    protected void removePropertyDescriptors(List<PropertyDescriptor> list, String[] names) {
        List<String> toRemove = Arrays.asList(names);
        list.removeIf(pd -> toRemove.contains(pd.getName()));
    }

    /** A read-write property of beanClass with localized texts; expert marks it as an advanced property. */
    protected PropertyDescriptor createLocalizedProperty(String name, Class<?> beanClass, boolean expert)
            throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor(name, beanClass);
        pd.setDisplayName(text("PROP_" + name, name));
        pd.setShortDescription(text("HINT_" + name, pd.getDisplayName()));
        pd.setExpert(expert);
        return pd;
    }

    private String text(String key, String fallback) {
        try {
            return NbBundle.getMessage(beanInfoClass, key);
        } catch (MissingResourceException ex) {
            LOG.log(Level.INFO, "Missing key {0} in the Bundle of {1}", new Object[]{key, beanInfoClass.getName()});
            return fallback;
        }
    }
}
