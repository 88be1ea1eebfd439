/*
 * Checks that selecting the palette item whose lookup holds a WBPanelFactory makes
 * WidgetsPaletteSupport report that same instance as its active factory. The controller comes from
 * the support's own lookup. The test walks each category and item on the EDT and fails when no
 * item holds the factory.
 */
package com.im.ijc.formview.palette;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.im.ijc.formview.FormTestSupport;
import com.im.ijc.formview.widgets.panel.WBPanelFactory;

import org.junit.Test;
import org.netbeans.spi.palette.PaletteController;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

public class WidgetsPaletteSupportTest {

    @Test
    public void selectedPanelItemGivesThePanelFactory() throws Exception {
        WidgetsPaletteSupport support = WidgetsPaletteSupport.getInstance();
        PaletteController controller = support.lookupWithPalette(Lookup.EMPTY).lookup(PaletteController.class);
        assertNotNull(controller);
        FormTestSupport.onEdt(() -> {
            // The categories' keys are set on the EDT, so their nodes are asked for there.
            for (Node category : controller.getRoot().lookup(Node.class).getChildren().getNodes(true)) {
                for (Node item : category.getChildren().getNodes(true)) {
                    if (item.getLookup().lookup(WBPanelFactory.class) != null) {
                        // The category and item are selected through their lookups, as the palette
                        // does on a user's click.
                        controller.setSelectedItem(category.getLookup(), item.getLookup());
                        assertSame(item.getLookup().lookup(WBPanelFactory.class), support.getActiveFactory());
                        // Ends the EDT task at the first matching item, so the AssertionError
                        // below is reached only when no item matched.
                        return;
                    }
                }
            }
            throw new AssertionError("no palette category holds the panel factory");
        });
    }
}
