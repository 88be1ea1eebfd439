// Stand-in for the host application (not part of this module): the example that does the host's part to start the form view.
package com.im.ijc.example;

import com.im.commons.progress.EnvUtils;
import com.im.df.api.ddl.DFField;
import com.im.df.impl.mem.MemDataTree;
import com.im.df.impl.mem.MemEntity;
import com.im.df.impl.mem.MemField;
import com.im.df.impl.mem.MemResultSet;
import com.im.df.impl.mem.MemSchema;
import com.im.df.impl.mem.MemView;
import com.im.ijc.core.api.cookie.ViewCookie;
import com.im.ijc.core.api.datatransfer.IJCDataTransferFlavors;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.formview.FormViewTCFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.netbeans.spi.palette.PaletteModule;
import org.netbeans.swing.plaf.Startup;
import org.openide.util.ContextAwareAction;
import org.openide.util.SharedClassObject;
import org.openide.util.Utilities;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * Builds an in-memory schema, opens a form on it through {@link FormViewTCFactory} and shows the
 * host's field list. The first argument names the file that keeps the form's configuration.
 */
public final class FormViewExample {

    private static final Logger LOG = Logger.getLogger(FormViewExample.class.getName());

    private FormViewExample() {
    }

    public static void main(String[] args) throws Exception {
        final Path config = Paths.get(args.length > 0 ? args[0] : "form.xml");
        final String saved = Files.exists(config) ? new String(Files.readAllBytes(config), StandardCharsets.UTF_8) : "";

        MemSchema schema = new MemSchema();
        MemDataTree compounds = schema.addDataTree("Compounds", "Compound");
        MemEntity compound = compounds.getRootEntity();
        compound.addField("Name", String.class);
        // Not queryable: its widgets show the "not queryable" placeholder in query mode.
        compound.addField("Weight", Double.class).setQueryable(false);
        MemField registered = compound.addField("Registered", java.util.Date.class);
        final MemResultSet rs = new MemResultSet(compounds);
        rs.addRow("Aspirin", 180.16, new GregorianCalendar(2020, 0, 15).getTime());
        rs.addRow("Caffeine", 194.19, new GregorianCalendar(2021, 5, 1).getTime());
        rs.addRow("Ibuprofen", 206.28, new GregorianCalendar(2022, 10, 30).getTime());
        final MemView view = compounds.addView("Compound form", saved);
        view.setOnSave(xml -> {
            try {
                Files.write(config, xml.getBytes(StandardCharsets.UTF_8));
                LOG.log(Level.INFO, "Form saved to {0}", config.toAbsolutePath());
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Cannot save the form", ex);
            }
        });

        // A second data tree with fields of the same names, for pasting widgets between trees.
        MemDataTree suppliers = schema.addDataTree("Suppliers", "Supplier");
        suppliers.getRootEntity().addField("Name", String.class);
        suppliers.getRootEntity().addField("Weight", Double.class);
        final MemResultSet rs2 = new MemResultSet(suppliers);
        rs2.addRow("Acme", 1.5);
        rs2.addRow("Globex", 2.25);
        final MemView view2 = suppliers.addView("Supplier form", "");
        // A field private to another view: dropping it asks whether to share it.
        registered.setPrivateTo(compounds.addView("Archive", ""));

        SwingUtilities.invokeAndWait(() -> {
            // The look and feel with the platform's own UI keys, as the platform's start sets it.
            Startup.run(null, 0, null);
            AbstractViewTopComponent second = FormViewTCFactory.getDefault().createViewTC(view2, rs2, EnvUtils.createDefaultEnvironmentRO());
            open(second, new Rectangle(500, 560, 880, 320));
            AbstractViewTopComponent form = FormViewTCFactory.getDefault().createViewTC(view, rs, EnvUtils.createDefaultEnvironmentRO());
            open(form, new Rectangle(500, 0, 880, 550));
            // Standalone, each window is a frame that takes activation with the focus; the palette
            // must leave activation with the form, as in the platform's window system.
            TopComponent.getRegistry().addPropertyChangeListener(evt -> {
                if (TopComponent.Registry.PROP_TC_OPENED.equals(evt.getPropertyName())
                        && !(evt.getNewValue() instanceof AbstractViewTopComponent)) {
                    SwingUtilities.invokeLater(() -> {
                        Window window = SwingUtilities.getWindowAncestor((Component) evt.getNewValue());
                        if (window != null) {
                            window.setFocusableWindowState(false);
                        }
                    });
                }
            });
            // The palette window follows the active form, as when the platform loads the palette module.
            SharedClassObject.findObject(PaletteModule.class, true).restored();
            showFieldList(compound.getFields().getItems(), view);
        });
    }

    /**
     * Standalone, the platform shows each component in a frame of its own; the host lays them out.
     */
    private static void open(AbstractViewTopComponent tc, Rectangle bounds) {
        tc.open();
        tc.requestActive();
        Window window = SwingUtilities.getWindowAncestor(tc);
        if (window != null) {
            window.setBounds(bounds);
        }
    }

    /**
     * The host's field list: one or several fields can be dragged onto the form; the buttons are
     * the view actions that modules register for a view.
     */
    private static void showFieldList(List<DFField> fields, MemView view) {
        JList<DFField> list = new JList<>(fields.toArray(new DFField[0]));
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setDragEnabled(true);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(l, ((DFField) value).getName(), index, selected, focus);
            }
        });
        list.setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                List<DFField> selected = list.getSelectedValuesList();
                if (selected.size() == 1) {
                    return fieldTransferable(selected.get(0));
                }
                Transferable[] all = new Transferable[selected.size()];
                for (int i = 0; i < all.length; i++) {
                    all[i] = fieldTransferable(selected.get(i));
                }
                return new ExTransferable.Multi(all);
            }
        });
        JPanel actions = new JPanel();
        ViewCookie cookie = () -> view;
        for (Action action : Utilities.actionsForPath("IJC/ViewActions")) {
            Action a = action instanceof ContextAwareAction
                    ? ((ContextAwareAction) action).createContextAwareInstance(Lookups.singleton(cookie)) : action;
            actions.add(new JButton(a));
        }
        JFrame frame = new JFrame("Fields");
        frame.add(new JScrollPane(list), BorderLayout.CENTER);
        frame.add(actions, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(260, 300);
        frame.setLocation(0, 320);
        frame.setVisible(true);
    }

    private static Transferable fieldTransferable(final DFField field) {
        return new ExTransferable.Single(IJCDataTransferFlavors.FLAVOR_DF_FIELD) {
            @Override
            protected Object getData() {
                return field;
            }
        };
    }
}
