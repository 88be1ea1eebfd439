/*
 * Builds leaf palette nodes, one per widget factory. The node's lookup holds the factory, so
 * selection and drag code can fetch it from the node.
 */
package com.im.ijc.formview.palette;

import com.im.ijc.core.api.views.IJCWidgetFactoriesProvider.FactoryInfo;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class WidgetFactoryNode extends AbstractNode {

    private WidgetFactoryNode(Children children, Lookup lookup) {
        super(children, lookup);
    }

    public static Node createNodeForFactory(FactoryInfo factoryInfo) {
        // Children.LEAF makes the node childless. Lookups.fixed makes the factory the only content
        // of the lookup.
        WidgetFactoryNode node = new WidgetFactoryNode(Children.LEAF, Lookups.fixed(factoryInfo.getFactory()));
        // The factory id, not the display name, becomes the node's programmatic name.
        node.setName(factoryInfo.getFactory().getFactoryId());
        node.setDisplayName(factoryInfo.getDisplayName());
        node.setIconBaseWithExtension(factoryInfo.getIconBaseWithExtension());
        return node;
    }
}
