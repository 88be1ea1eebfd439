/*
 * Dialog panel that collects the font and the choice of update steps. It stacks four checkboxes
 * above a font editor taken from the platform's PropertyEditor for Font. Every checkbox action and
 * every property change from that editor calls updateData(), which copies all five values into one
 * FormUpdateData. getData() hands out that same object, so the caller sees the panel's latest
 * state without any extra sync step.
 */
package com.im.ijc.formview.fonts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

/**
 * The panel for the UpdateForm dialog.
 */
public class UpdateFormPanel extends JPanel {
    /**
     * Created once in the constructor and never replaced. Only its fields change.
     */
    private FormUpdateData data;
    /**
     * The custom editor component from propEditor. It is placed in fontEditorPanel.
     */
    private Component fontEditor;
    /**
     * Source of the current font. updateData() casts its value to Font.
     */
    private PropertyEditor propEditor;

    // Variables declaration - do not modify
    private JCheckBox checkboxBorders;
    /**
     * Each checkbox maps to one FormUpdateData flag. None is selected initially, so all flags
     * start false.
     */
    private JCheckBox checkboxCF;
    private JCheckBox checkboxRenderers;
    private JCheckBox checkboxTableHeaders;
    /**
     * Uses a BorderLayout, set in initComponents before the constructor adds the editor at CENTER,
     * so the editor fills this panel.
     */
    private JPanel fontEditorPanel;
    // End of variables declaration

    /** Creates new form UpdateFormPanel */
    public UpdateFormPanel() {
        // Must run first, because the steps below use fontEditorPanel and updateData() reads the
        // checkboxes that this call creates.
        initComponents();
        data = new FormUpdateData();
        propEditor = PropertyEditorManager.findEditor(Font.class);
        fontEditor = propEditor.getCustomEditor();
        // Seeds the editor with the default font from FormUpdateData. This is done before the
        // listener is added, so it causes no updateData() call.
        propEditor.setValue(data.font);
        fontEditorPanel.add(fontEditor, BorderLayout.CENTER);
        // Any edit in the font editor copies the whole state again, not just the font.
        propEditor.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateData();
            }
        });
        // Syncs data once so its font is the editor's value, not only the initial default object.
        updateData();
    }

    /**
     * Returns the live object, not a copy. Later edits in the panel still change it.
     */
    public FormUpdateData getData() {
        return data;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        checkboxRenderers = new JCheckBox();
        checkboxCF = new JCheckBox();
        checkboxTableHeaders = new JCheckBox();
        checkboxBorders = new JCheckBox();
        fontEditorPanel = new JPanel();

        checkboxRenderers.setText(NbBundle.getMessage(UpdateFormPanel.class, "UpdateFormPanel.checkboxRenderers.text")); // NOI18N
        checkboxRenderers.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkboxRenderersActionPerformed(evt);
            }
        });

        checkboxCF.setText(NbBundle.getMessage(UpdateFormPanel.class, "UpdateFormPanel.checkboxCF.text")); // NOI18N
        checkboxCF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkboxCFActionPerformed(evt);
            }
        });

        checkboxTableHeaders.setText(NbBundle.getMessage(UpdateFormPanel.class, "UpdateFormPanel.checkboxTableHeaders.text")); // NOI18N
        checkboxTableHeaders.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkboxTableHeadersActionPerformed(evt);
            }
        });

        checkboxBorders.setText(NbBundle.getMessage(UpdateFormPanel.class, "UpdateFormPanel.checkboxBorders.text")); // NOI18N
        checkboxBorders.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkboxBordersActionPerformed(evt);
            }
        });

        fontEditorPanel.setLayout(new BorderLayout());

        // The four checkboxes stack vertically with related gaps, and the font editor panel sits
        // below them. The editor panel has a default height of 213 and stretches in both
        // directions. The CF checkbox has a fixed preferred width of 537, which sets the panel's
        // minimum natural width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(fontEditorPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(checkboxRenderers)
                            .addComponent(checkboxTableHeaders)
                            .addComponent(checkboxBorders)
                            .addComponent(checkboxCF, GroupLayout.PREFERRED_SIZE, 537, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkboxRenderers)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkboxTableHeaders)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkboxBorders)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkboxCF)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fontEditorPanel, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void checkboxRenderersActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkboxRenderersActionPerformed
        updateData();
    }//GEN-LAST:event_checkboxRenderersActionPerformed

    private void checkboxTableHeadersActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkboxTableHeadersActionPerformed
        updateData();
    }//GEN-LAST:event_checkboxTableHeadersActionPerformed

    private void checkboxBordersActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkboxBordersActionPerformed
        updateData();
    }//GEN-LAST:event_checkboxBordersActionPerformed

    private void checkboxCFActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkboxCFActionPerformed
        updateData();
    }//GEN-LAST:event_checkboxCFActionPerformed

    /**
     * Reads every checkbox and the editor together, so the handlers above can share this one
     * method whichever control changed.
     */
    private void updateData() {
        this.data.updateRenderers = checkboxRenderers.isSelected();
        this.data.updateTableHeaders = checkboxTableHeaders.isSelected();
        this.data.updateBorders = checkboxBorders.isSelected();
        this.data.updateCF = checkboxCF.isSelected();
        data.font = (Font) propEditor.getValue();
    }
}
