/*
 * Lets the user apply a new font to a form view. It shows an UpdateFormPanel in a dialog and, only
 * on OK, reads the view's configuration text and feeds it to a FormUpdater. The updater's callback
 * ignores its input and always returns the chosen font as text. The updater runs only the steps
 * whose flags are set, writes the result to a string, and save() stores it back under a lock.
 * Failures at either stage are logged as warnings, not rethrown, so the user sees no error.
 */
package com.im.ijc.formview.fonts;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFLock;
import com.im.commons.progress.DFLockable;
import com.im.commons.progress.EnvUtils;
import com.im.df.api.ddl.DFView;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.ViewCookie;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

public final class CustomizeViewAction implements ActionListener {

    private final ViewCookie context;

    private static final Logger LOG = Logger.getLogger(CustomizeViewAction.class.getName());

    public CustomizeViewAction(ViewCookie context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        final UpdateFormPanel p = new UpdateFormPanel();
        // The view's name is passed as the message argument so the dialog title can name the view
        // being changed.
        DialogDescriptor dd = new DialogDescriptor(p, NbBundle.getMessage(CustomizeViewAction.class, "TITLE_UpdateFont", ((DFView) context.getItem()).getName()));
        if (DialogDescriptor.OK_OPTION == DialogDisplayer.getDefault().notify(dd)) {
            try {
                // The panel keeps its data current on every checkbox or font change, so the values
                // read here match what was on screen when OK was pressed.
                final FormUpdateData data = p.getData();
                String config = ((DFView) context.getItem()).getItemContent().getConfiguration();
                FormUpdater updater = new FormUpdater(new FormUpdater.Updater() {
                    @Override
                    public String apply(String ignore) {
                        return fontToString(data.font);
                    }
                }, new ByteArrayInputStream(config.getBytes(Charset.forName("UTF-8"))));
                if (data.updateRenderers) {
                    updater.updateRenderers();
                }
                if (data.updateTableHeaders) {
                    updater.updateTableHeader();
                }
                if (data.updateBorders) {
                    updater.updateWidgetBorders();
                }
                if (data.updateCF) {
                    updater.updateCF();
                }
                // The updater's output is collected fully in memory before save, so the view is
                // not written to if an update step throws.
                StringWriter sw = new StringWriter();
                updater.write(sw);
                save(sw.toString());
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Cannot update font", ex);
            }
        }
    }

    /**
     * Builds "name style size" from the font. For example, Dialog, bold and italic, size 11 gives
     * "Dialog bolditalic 11". Bold without italic gives "bold", and neither gives "plain".
     */
    private String fontToString(Font font) {
        String styleName;
        if (font.isBold()) {
            if (font.isItalic()) {
                styleName = "bolditalic";
            } else {
                styleName = "bold";
            }
        } else if (font.isItalic()) {
            styleName = "italic";
        } else {
            styleName = "plain";
        }
        return font.getName() + " " + styleName + " " + font.getSize();
    }

    /**
     * Writes the content as the view's new configuration inside a lock and a write environment
     * built on it.
     */
    private void save(String content) {
        DFLockable lockable = DIFUtilities.getLockable((DFView) context.getItem());
        DFLock dfLock = null;
        DFEnvironmentRW env = null;
        try {
            dfLock = lockable.obtainLock(NbBundle.getMessage(CustomizeViewAction.class, "MSG_UpdateView"));
            env = EnvUtils.createDefaultEnvironmentRW(dfLock, NbBundle.getMessage(CustomizeViewAction.class, "MSG_UpdateView"), false);
            ((DFView) context.getItem()).getItemContent().setConfiguration(content, env);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Cannot update view", ex);
        } finally {
            if (env != null) {
                env.getFeedback().finish();
            }
            if (dfLock != null) {
                dfLock.release();
            }
        }
    }
}
