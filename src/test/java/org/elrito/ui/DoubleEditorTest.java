package org.elrito.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class DoubleEditorTest {

    @Test
    void editedCellIsStoredAsDoubleAndBadTextKeepsTheEditorOpen() throws Exception {
        // Swing components are built and edited on the event dispatch thread. invokeAndWait waits
        // for the block and rethrows a failed assertion inside an InvocationTargetException, so
        // the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] { { 2 }, { 1.5 } },
                    new Object[] { "Value" });
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(0).setCellEditor(new DoubleEditor());

            // An Integer cell left as it is comes back as a Double.
            assertTrue(table.editCellAt(0, 0));
            assertTrue(table.getCellEditor().stopCellEditing());
            assertEquals(Double.valueOf(2.0), model.getValueAt(0, 0));

            // Text that is no number is refused: the editor stays open and the cell keeps its value.
            assertTrue(table.editCellAt(1, 0));
            JFormattedTextField field = (JFormattedTextField) table.getEditorComponent();
            field.setText("abc");
            assertFalse(table.getCellEditor().stopCellEditing());
            assertTrue(table.isEditing());
            // Formatted with the default locale's number format, so the text uses that locale's
            // decimal separator rather than a fixed dot.
            field.setText(NumberFormat.getNumberInstance().format(7.25));
            assertTrue(table.getCellEditor().stopCellEditing());
            assertEquals(Double.valueOf(7.25), model.getValueAt(1, 0));
        });
    }
}
