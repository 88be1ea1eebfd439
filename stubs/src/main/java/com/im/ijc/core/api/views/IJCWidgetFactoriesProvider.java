// Stand-in for the host application's API (not part of this module): the widget factories registered in the layer under IJC/FormComponents.
package com.im.ijc.core.api.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

/**
 * Reads IJC/FormComponents/*.instance once, on first use. The factory class is the attribute
 * instanceClass, else the file name with '-' turned into '.'; an instanceCreate attribute wins.
 */
public class IJCWidgetFactoriesProvider {

    private static final Logger LOG = Logger.getLogger(IJCWidgetFactoriesProvider.class.getName());
    private static final String FOLDER = "IJC/FormComponents";
    private static final String OTHER_CATEGORY = "ijc.other";
    private static IJCWidgetFactoriesProvider instance;

    private List<FactoryInfo> infos;

    protected IJCWidgetFactoriesProvider() {
    }

    public static synchronized IJCWidgetFactoriesProvider getDefault() {
        if (instance == null) {
            instance = new IJCWidgetFactoriesProvider();
        }
        return instance;
    }

    public IJCWidgetFactory findFactoryById(String factoryId) {
        FactoryInfo info = findFactoryInfoById(factoryId);
        return info == null ? null : info.getFactory();
    }

    public FactoryInfo findFactoryInfoById(String factoryId) {
        for (FactoryInfo info : getInfos()) {
            if (info.getFactory().getFactoryId().equals(factoryId)) {
                return info;
            }
        }
        return null;
    }

    /** Factories not marked hidden, by position. */
    public Collection<FactoryInfo> getVisibleFactories() {
        List<FactoryInfo> visible = new ArrayList<>();
        for (FactoryInfo info : getInfos()) {
            if (!info.hidden) {
                visible.add(info);
            }
        }
        return visible;
    }

    private synchronized List<FactoryInfo> getInfos() {
        if (infos == null) {
            infos = readLayer();
        }
        return infos;
    }

    private static List<FactoryInfo> readLayer() {
        List<FactoryInfo> result = new ArrayList<>();
        FileObject folder = FileUtil.getConfigFile(FOLDER);
        if (folder == null) {
            LOG.log(Level.WARNING, "No {0} folder in the layer", FOLDER);
            return result;
        }
        for (FileObject fo : folder.getChildren()) {
            if (!"instance".equals(fo.getExt())) {
                continue;
            }
            IJCWidgetFactory factory = createFactory(fo);
            if (factory == null) {
                continue;
            }
            Object category = fo.getAttribute("category");
            Object position = fo.getAttribute("position");
            Object iconBase = fo.getAttribute("iconBase");
            result.add(new FactoryInfo(factory,
                    iconBase == null ? null : iconBase.toString(),
                    category == null ? OTHER_CATEGORY : category.toString(),
                    position instanceof Number ? ((Number) position).intValue() : Integer.MAX_VALUE,
                    Boolean.TRUE.equals(fo.getAttribute("hidden"))));
        }
        result.sort(Comparator.comparingInt(info -> info.position));
        return Collections.unmodifiableList(result);
    }

    private static IJCWidgetFactory createFactory(FileObject fo) {
        try {
            Object created = fo.getAttribute("instanceCreate");
            if (created instanceof IJCWidgetFactory) {
                return (IJCWidgetFactory) created;
            }
            Object cls = fo.getAttribute("instanceClass");
            String className = cls != null ? cls.toString() : fo.getName().replace('-', '.');
            ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
            if (loader == null) {
                loader = Thread.currentThread().getContextClassLoader();
            }
            return (IJCWidgetFactory) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            LOG.log(Level.WARNING, "Cannot create widget factory " + fo.getPath(), ex);
            return null;
        }
    }

    /** A registered factory with its palette data. */
    public static class FactoryInfo {

        private final IJCWidgetFactory factory;
        private final String iconBase;
        private final String categoryKey;
        private final int position;
        private final boolean hidden;

        FactoryInfo(IJCWidgetFactory factory, String iconBase, String categoryKey, int position, boolean hidden) {
            this.factory = factory;
            this.iconBase = iconBase;
            this.categoryKey = categoryKey;
            this.position = position;
            this.hidden = hidden;
        }

        public IJCWidgetFactory getFactory() {
            return factory;
        }

        public String getDisplayName() {
            return factory.getDisplayName();
        }

        public String getIconBaseWithExtension() {
            return iconBase;
        }

        public String getCategoryKey() {
            return categoryKey;
        }
    }
}
