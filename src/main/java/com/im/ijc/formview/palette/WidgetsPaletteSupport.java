package com.im.ijc.formview.palette;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.im.commons.ui.spi.ChildrenKeys;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider.FactoryInfo;
import com.im.ijc.core.api.views.IJCWidgetFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.spi.palette.PaletteController;
import org.netbeans.spi.palette.PaletteFactory;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * For providing access to the palette and the lookup that contains the palette
 * controller.
 */
public final class WidgetsPaletteSupport {

    private static final Logger LOG = Logger.getLogger(WidgetsPaletteSupport.class.getName());
    private static final String ATTR_POSITION = "position";
    private static final String ATTR_DISPLAY_NAME = "displayName";
    private static final String PALETTE_CATEGORIES = "IJC/FormPaletteCategories";
    private static final String DEFAULT_CATEGORY = "ijc.other";
    /**
     * A single shared palette, built when the class loads. Categories and factories are read once
     * here, so the palette does not pick up later registrations.
     */
    private static final WidgetsPaletteSupport INSTANCE = new WidgetsPaletteSupport();
    private final PaletteController pController;
    private final AbstractLookup lookupWithPalette;

    private WidgetsPaletteSupport() {
        // No palette filter is passed, so every category and item node is shown.
        pController = PaletteFactory.createPalette(createPaletteNodes(), new WidgetsPaletteActions(), null, new WidgetsDnDHandler());
        InstanceContent content = new InstanceContent();
        content.add(pController);
        lookupWithPalette = new AbstractLookup(content);
    }

    public static WidgetsPaletteSupport getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a lookup from the argument which also contains PaletteController (under the type PaletteController.class).
     * @param original the lookup to be mixed with the PaletteController instance
     * @return the proxy lookup containing the palette controller and also the data from the argument lookup
     */
    public Lookup lookupWithPalette(Lookup original) {
        // The original lookup comes first, so it is queried before the palette content.
        return new ProxyLookup(original, lookupWithPalette);
    }

    public void clearSelection() {
        pController.clearSelection();
    }

    /**
     * Gets the factory instance associated with the active item in the palette.
     * @return the item's factory or null if no palette item is active
     */
    public IJCWidgetFactory getActiveFactory() {
        return pController.getSelectedItem().lookup(IJCWidgetFactory.class);
    }

    private static Node createPaletteNodes() {
        final Collection<FileObject> sortedCategories = getSortedCategories();

        final Multimap<String, FactoryInfo> factories = getFactoriesByCategories(sortedCategories);

        // Category keys are set only when the root's children are first requested.
        @SuppressWarnings("unchecked")
        Children children = new ChildrenKeys<FileObject>() {

            @Override
            protected void addNotify() {
                super.addNotify();
                setKeysInEDT(sortedCategories);
            }

            @Override
            protected Node[] createNodes(FileObject categoryFile) {
                // The key is the file's full name with extension, the same key getNameFun produces
                // when grouping factories.
                String categoryKey = categoryFile.getNameExt();
                Object displayNameAttr = categoryFile.getAttribute(ATTR_DISPLAY_NAME);
                String displayName;
                if (displayNameAttr == null) {
                    // If the displayName attribute is missing, the key is shown instead and a
                    // warning is logged.
                    LOG.log(Level.WARNING, "Display name for {0} not found", categoryKey);
                    displayName = categoryKey;
                } else {
                    displayName = displayNameAttr.toString();
                }
                Collection<FactoryInfo> categoryFactories = factories.get(categoryKey);
                // A category with no factories gets no node, so it does not appear in the palette.
                if (categoryFactories.isEmpty()) {
                    return new Node[0];
                }
                Node node = CategoryNode.createCategoryNode(categoryKey, displayName, categoryFactories);
                // Asks the palette to show this category expanded.
                node.setValue("isExpanded", true);
                return new Node[]{node};
            }
        };
        return new AbstractNode(children);
    }

    /**
     * Gets the palette categories sorted by their position attribute.
     * @return the sorted categories in the registration files
     */
    private static Collection<FileObject> getSortedCategories() {
        // Two categories are compared by position only when both have one. If either lacks a
        // position, they compare as equal.
        Ordering<FileObject> sortByPosition = new Ordering<FileObject>() {

            @Override
            public int compare(FileObject left, FileObject right) {
                Integer pos1 = (Integer) left.getAttribute(ATTR_POSITION);
                Integer pos2 = (Integer) right.getAttribute(ATTR_POSITION);
                if (pos1 != null && pos2 != null) {
                    return pos1.compareTo(pos2);
                }
                return 0;
            }
        };

        // Each child of the configuration folder is one registered category.
        FileObject[] categories = FileUtil.getConfigFile(PALETTE_CATEGORIES).getChildren();

        return sortByPosition.immutableSortedCopy(Arrays.asList(categories));
    }

    /**
     * Groups all known factories by category, avoiding categories that are unknown
     * (i.e. assigning them to the default category).
     * @param knownCategories the collection of registered categories
     * @return the map categories -> factories
     */
    private static Multimap<String, FactoryInfo> getFactoriesByCategories(Collection<FileObject> knownCategories) {
        // The keys of the registered categories, used to check each factory's category.
        Set<String> categoryKeys = ImmutableSet.copyOf(Iterables.transform(knownCategories, getNameFun()));

        ImmutableMultimap.Builder<String, FactoryInfo> factoriesMap = ImmutableMultimap.builder();
        for (FactoryInfo factoryInfo : IJCWidgetFactoriesProvider.getDefault().getVisibleFactories()) {
            String catKey = factoryInfo.getCategoryKey();
            // A factory naming an unregistered category is grouped under DEFAULT_CATEGORY instead
            // of its own key.
            if (!categoryKeys.contains(catKey)) {
                LOG.log(Level.INFO, "Category of {0} ({1}) not found. Using the default category.", new Object[]{factoryInfo.getFactory().getFactoryId(), catKey});
                catKey = DEFAULT_CATEGORY;
            }
            // Within each category, factories keep the order in which the provider returned them.
            factoriesMap.put(catKey, factoryInfo);
        }
        return factoriesMap.build();
    }

    private static Function<FileObject, String> getNameFun() {
        return new Function<FileObject, String>() {

            @Override
            public String apply(FileObject input) {
                return input.getNameExt();
            }
        };
    }
}
