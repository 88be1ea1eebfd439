package com.im.ijc.formview;

import java.awt.Dialog;

import javax.swing.JDialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Answers every dialog with OK (YES) at once, so no test blocks on a modal dialog. Registered in
 * the default Lookup through META-INF/services of the test resources.
 */
public class OkDialogDisplayer extends DialogDisplayer {

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        descriptor.setValue(NotifyDescriptor.OK_OPTION);
        return NotifyDescriptor.OK_OPTION;
    }

    /** The returned dialog never shows: making it visible only gives the descriptor its answer. */
    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        return new JDialog() {
            @Override
            public void setVisible(boolean visible) {
                if (visible) {
                    descriptor.setValue(NotifyDescriptor.OK_OPTION);
                }
            }
        };
    }
}
