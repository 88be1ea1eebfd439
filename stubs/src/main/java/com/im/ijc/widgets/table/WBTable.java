// Stand-in for the host application's API (not part of this module): the table widget (the sheet too) showing its fields over all rows.
package com.im.ijc.widgets.table;

import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Browse mode: one column per bound field and one line per row, the current row selected (selecting
 * a line makes its row current). Design mode: the fields as column headers. No query component. The
 * table and the sheet factories both make it, each giving its own settings.
 */
public final class WBTable extends AbstractTableWidget<CommonWidgetSettings<?>> {

    private final CommonWidgetSettings<?> settings;
    private final AbstractTableModel rowsModel = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            DFResultSet.VertexState vs = getVertexState();
            return vs == null ? 0 : vs.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return getBoundFields().size();
        }

        @Override
        public String getColumnName(int column) {
            return getBoundFields().get(column).getName();
        }

        @Override
        public Object getValueAt(int row, int column) {
            DFResultSet.VertexState vs = getVertexState();
            return vs == null ? null : vs.getValue(row, getBoundFields().get(column));
        }
    };
    private final JTable browseTable = new JTable(rowsModel);
    private final JScrollPane browsePane = new JScrollPane(browseTable);
    private final JScrollPane designPane;
    private boolean showingRows;

    public WBTable(DesignerHandleDescriptor descriptor, CommonWidgetSettings<?> settings) {
        super(descriptor);
        this.settings = settings;
        List<? extends DFField> fields = getBoundFields();
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getName();
        }
        JTable designTable = new JTable(new DefaultTableModel(names, 0));
        designPane = new JScrollPane(designTable);
        Dimension size = new Dimension(100 * Math.max(1, names.length), 4 * browseTable.getRowHeight());
        designTable.setPreferredScrollableViewportSize(size);
        browseTable.setPreferredScrollableViewportSize(size);
        browseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        browseTable.getSelectionModel().addListSelectionListener(e -> {
            DFResultSet.VertexState vs = getVertexState();
            if (!showingRows && vs != null && browseTable.getSelectedRow() >= 0) {
                vs.setCurrentRow(browseTable.getSelectedRow());
            }
        });
    }

    @Override
    public CommonWidgetSettings<?> getWidgetSettings() {
        return settings;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public JComponent getBrowseModeComponent() {
        return browsePane;
    }

    @Override
    public JComponent getBuildModeRenderer() {
        return designPane;
    }

    /** Reloads the rows and selects the current one; the selection made here moves no row. */
    @Override
    protected void showData() {
        DFResultSet.VertexState vs = getVertexState();
        int row = vs == null ? -1 : vs.getCurrentRow();
        showingRows = true;
        try {
            rowsModel.fireTableDataChanged();
            if (row >= 0 && row < browseTable.getRowCount()) {
                browseTable.setRowSelectionInterval(row, row);
                browseTable.scrollRectToVisible(browseTable.getCellRect(row, 0, true));
            }
        } finally {
            showingRows = false;
        }
    }
}
