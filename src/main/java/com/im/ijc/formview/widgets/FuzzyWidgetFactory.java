/*
 * Chooses widget factories for a data field from registrations found in the global Lookup. On
 * first use, init builds two static tables that map a capability class, or an extended-attribute
 * "name@value" key, to suitability-to-factory-class-name entries. findSuitableFactory collects
 * every entry that matches the field, orders the entries by suitability with the highest first,
 * and returns factory instances. Instances are cached per class name through weak references, so
 * they can be recreated after garbage collection.
 */
package com.im.ijc.formview.widgets;

import com.google.common.annotations.VisibleForTesting;
import com.im.df.api.capabilities.XAttributeCapability;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.views.BindFieldsSupport;
import com.im.ijc.core.api.views.IJCWidgetFactory;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;

public final class FuzzyWidgetFactory {

    private final static Logger LOG = Logger.getLogger(FuzzyWidgetFactory.class.getName());

    /**
     * Null means not loaded yet; init fills both tables on demand, and reset sets them back to
     * null so the next lookup reloads them from Lookup.
     */
    private volatile static Map<String, Map<Integer, String>> xAttributes = null;
    private volatile static Map<Class<? extends DFCapability>, Map<Integer, String>> capabilities = null;

    /**
     * Belongs to the singleton and survives reset; the HashMap is not synchronized.
     */
    private final Map<String, WeakReference<IJCWidgetFactory>> factories = new HashMap<>();

    private static FuzzyWidgetFactory instance;

    private FuzzyWidgetFactory() {
    }

    public synchronized static FuzzyWidgetFactory getDefault() {
        if (instance == null) {
            instance = new FuzzyWidgetFactory();
        }
        return instance;
    }

    /**
     * The TreeMap is keyed by Integer.MAX_VALUE minus suitability, so ascending key order is
     * descending suitability. The LinkedHashSet keeps that order, and it lists the same cached
     * factory instance only once even when several registrations lead to it.
     */
    public Collection<IJCWidgetFactory> findSuitableFactory(DFField field) {
        init();
        Map<Integer, IJCWidgetFactory> result = new TreeMap<>();
        XAttributeCapability xaCap = DIFUtilities.findCapability(field, XAttributeCapability.class);
        if (xaCap != null) {
            for (Map.Entry<String, String> entry : xaCap.getXAttributes().entrySet()) {
                // Attribute "type" with value "x" is looked up as "type@x"; a key with no
                // registration gives null, which addToResult ignores.
                addToResult(result, xAttributes.get(entry.getKey() + "@" + entry.getValue()));
            }
        }
        for (DFCapability fieldCapability : field.getCapabilities()) {
            for (Class<? extends DFCapability> cap : capabilities.keySet()) {
                // isAssignableFrom lets a registration for a supertype or interface match subclass
                // capabilities, so one field capability can pull in entries from several
                // registrations.
                if (cap.isAssignableFrom(fieldCapability.getClass())) {
                    addToResult(result, capabilities.get(cap));
                }
            }
        }
        return new LinkedHashSet<>(result.values());
    }

    private void addToResult(Map<Integer, IJCWidgetFactory> result, Map<Integer, String> toAdd) {
        if (toAdd != null) {
            for (Map.Entry<Integer, String> e : toAdd.entrySet()) {
                IJCWidgetFactory factory = getFactory(e.getValue());
                // A factory class that cannot be created is logged there and left out.
                if (factory == null) {
                    continue;
                }
                // Ties move to the next lower key, which ranks later. Suitability 10 takes MAX-10,
                // and a second 10 takes MAX-11. A later 11 then finds MAX-11 taken and lands on
                // MAX-12, behind both 10s. A suitability of -1 wraps to Integer.MIN_VALUE and
                // sorts first.
                Integer key = Integer.MAX_VALUE - e.getKey();
                while (result.containsKey(key)) {
                    key--;
                }
                result.put(key, factory);
            }
        }
    }

    /**
     * Uses the thread's context class loader and newInstance, which needs an accessible
     * no-argument constructor. A load or instantiation failure is logged as SEVERE and null is
     * returned. A class that is not an IJCWidgetFactory throws ClassCastException to the caller.
     */
    private static IJCWidgetFactory createFactoryInstance(String fqn) {
        IJCWidgetFactory result = null;
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class<?> cls = cl.loadClass(fqn);
            result = (IJCWidgetFactory) cls.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return result;
    }

    private static Class<? extends DFCapability> loadClass(String fqn) {
        Class<? extends DFCapability> result = null;
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            result = (Class<? extends DFCapability>) cl.loadClass(fqn);
        } catch (ClassNotFoundException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * A missing entry or a cleared weak reference leads to a new instance. A failed creation
     * stores a reference to null, so every later call tries again and logs again.
     */
    private IJCWidgetFactory getFactory(String fqn) {
        IJCWidgetFactory factory = null;
        if (factories.containsKey(fqn)) {
            WeakReference<IJCWidgetFactory> ref = factories.get(fqn);
            factory = ref.get();
        }
        if (factory == null) {
            factory = createFactoryInstance(fqn);
            factories.put(fqn, new WeakReference<>(factory));
        }

        return factory;
    }

    /**
     * Clears only the static tables; factory instances cached in the singleton are kept.
     */
    @VisibleForTesting
    public static void reset() {
        capabilities = null;
        xAttributes = null;
    }

    /**
     * Each table is published only after it is fully built, so readers see either null or a
     * complete map. Two threads arriving first may both build, and the last assignment wins.
     */
    private static void init() {
        if (capabilities == null) {
            Map<Class<? extends DFCapability>, Map<Integer, String>> caps = new HashMap<>();
            Collection<? extends BindFieldsSupport.BindCapabilityRegistration> all = Lookup.getDefault().lookupAll(BindFieldsSupport.BindCapabilityRegistration.class);
            for (BindFieldsSupport.BindCapabilityRegistration bcr : all) {
                Class<? extends DFCapability> capCls = loadClass(bcr.capability);
                // A capability class that cannot be loaded is logged there and left out.
                if (capCls == null) {
                    continue;
                }
                Map<Integer, String> m = caps.get(capCls);
                if (m == null) {
                    m = new HashMap<>();
                    caps.put(capCls, m);
                }
                // Two registrations for the same capability with the same suitability share a key,
                // so the one that comes later in Lookup order replaces the earlier one.
                m.put(bcr.suitability, bcr.widgetFactory);
            }
            capabilities = caps;
        }
        if (xAttributes == null) {
            Map<String, Map<Integer, String>> xattrs = new HashMap<>();
            Collection<? extends BindFieldsSupport.BindXAttributeRegistration> allXA = Lookup.getDefault().lookupAll(
                    BindFieldsSupport.BindXAttributeRegistration.class);
            for (BindFieldsSupport.BindXAttributeRegistration bxar : allXA) {
                // This id is matched against the "name@value" strings built in
                // findSuitableFactory; duplicate suitabilities for one id overwrite each other as
                // with capabilities.
                String id = bxar.id();
                Map<Integer, String> m = xattrs.get(id);
                if (m == null) {
                    m = new HashMap<>();
                    xattrs.put(id, m);
                }
                m.put(bxar.suitability, bxar.widgetFactory);
            }
            xAttributes = xattrs;
        }
    }
}
