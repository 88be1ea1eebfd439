package com.im.ijc.formview.palette;

import com.im.commons.ui.spi.ChildrenKeys;
import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider.FactoryInfo;

import java.util.Collection;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * A node representing a single category in the palette.
 */
public class CategoryNode extends AbstractNode {

    /**
     * Palette category node whose children are created by createCategoryNode, one per factory.
     */
    public CategoryNode(Children children) {
        super(children);
    }

    /**
     * Creates a new node for the category with the given name.
     * @param categoryKey the key of the category (not displayed to the user)
     * @param displayName the category name which should be displayed to the user
     * @param factories the factories from this category
     * @return the category node
     */
    public static Node createCategoryNode(final String categoryKey, String displayName, final Collection<FactoryInfo> factories) {
        @SuppressWarnings("unchecked")
        Children children = new ChildrenKeys<FactoryInfo>() {

            // Keys are set only when the children are first requested, not when the category node
            // is built.
            @Override
            protected void addNotify() {
                super.addNotify();
                setKeysInEDT(factories);
            }

            @Override
            protected Node[] createNodes(FactoryInfo factory) {
                // Each factory becomes exactly one leaf node.
                return new Node[]{WidgetFactoryNode.createNodeForFactory(factory)};
            }
        };

        CategoryNode node = new CategoryNode(children);
        node.setName(categoryKey);
        node.setDisplayName(displayName);
        return node;
    }
}
