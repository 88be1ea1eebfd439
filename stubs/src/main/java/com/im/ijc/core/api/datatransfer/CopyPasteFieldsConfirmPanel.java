// Stand-in for the host application's API (not part of this module): asks the user to confirm the field mapping of widgets pasted into another data tree.
package com.im.ijc.core.api.datatransfer;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * Lists every mapping "source field -> destination field" ("(none)" when the field has no
 * counterpart and the widget loses it).
 */
public class CopyPasteFieldsConfirmPanel extends JPanel {

    private CopyPasteFieldsConfirmPanel(List<IJCWidgetFieldReplaceInfo> infos, String sourceViewName,
            String targetDataTreeName) {
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(new JLabel("Widgets of view '" + sourceViewName + "' are pasted into data tree '"
                + targetDataTreeName + "'. Their fields are replaced:"), BorderLayout.NORTH);
        String[] lines = new String[infos.size()];
        for (int i = 0; i < lines.length; i++) {
            IJCWidgetFieldReplaceInfo info = infos.get(i);
            IJCWidgetFieldReplaceInfo.SingleFieldMapping m = info.getDestFieldMapping();
            lines[i] = info.getSourceField().getName() + " -> "
                    + (m == null || m.getField() == null ? "(none)" : m.getField().getName());
        }
        add(new JScrollPane(new JList<>(lines)), BorderLayout.CENTER);
    }

    /** True when the user confirms with OK. */
    public static boolean show(List<IJCWidgetFieldReplaceInfo> replaceInfos, String sourceViewName,
            String targetDataTreeName) {
        DialogDescriptor dd = new DialogDescriptor(
                new CopyPasteFieldsConfirmPanel(replaceInfos, sourceViewName, targetDataTreeName), "Paste Widgets");
        return DialogDisplayer.getDefault().notify(dd) == DialogDescriptor.OK_OPTION;
    }
}
