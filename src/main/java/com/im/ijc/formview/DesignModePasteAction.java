/*
 * Paste action for the form designer that is never run directly: callers read its "delegates"
 * value and get the paste types the form offers for the current clipboard contents. Each such read
 * also enables the action when at least one paste type exists and disables it otherwise, so
 * enablement follows the last query. The clipboard comes from the global lookup when one is
 * registered, and from the system toolkit otherwise.
 */
package com.im.ijc.formview;

import com.google.common.base.Preconditions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.openide.util.Lookup;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.PasteType;

/**
 *
 * Paste action.
 */
class DesignModePasteAction extends AbstractAction {

    private final FormViewTopComponent form;

    DesignModePasteAction(FormViewTopComponent form) {
        this.form = Preconditions.checkNotNull(form, "form");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //only delegates used
        throw new IllegalStateException("Should not be invoked at all."); //NOI18N
    }

    @Override
    public Object getValue(String s) {
        if ("delegates".equals(s)) {
            return getPasteTypesBasedOnClipboard();
        } else {
            return super.getValue(s);
        }
    }

    private PasteType[] getPasteTypesBasedOnClipboard() {
        // Stays null if reading the clipboard throws a NullPointerException, which is logged at
        // INFO level instead of propagating.
        PasteType[] pts = null;
        try {
            Transferable trans = getClipboard().getContents(this);
            pts = getPasteTypes(trans);
        } catch (NullPointerException npe) {
            Logger.getLogger(DesignModePasteAction.class.getName()).log(Level.INFO, "Caused by http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6322854", npe); //NOI18N
        }
        return pts;
    }

    private PasteType[] getPasteTypes(Transferable trans) {
        if (trans != null) {
            PasteType[] formPasteTypes = form.getPasteTypes(trans);
            if (formPasteTypes.length != 0) {
                setEnabled(true);
                return formPasteTypes;
            } else {
                if (trans.isDataFlavorSupported(ExTransferable.multiFlavor)) {
                    Logger.getLogger(DesignModePasteAction.class.getName()).log(Level.INFO, "Paste for multi-flavor transferable not supported"); //NOI18N
                }
            }
        }
        // Reached for a null transferable or when the form offers no paste types, and a null
        // return means there are no delegates.
        setEnabled(false);
        return null;
    }

    private static Clipboard getClipboard() {
        Clipboard c = Lookup.getDefault().lookup(Clipboard.class);
        if (c == null) {
            c = Toolkit.getDefaultToolkit().getSystemClipboard();
        }
        return c;
    }
}
