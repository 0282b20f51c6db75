package org.elrito.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Table cell editor for numbers: a formatted field built by the formatter factory. Editing stops
 * only on a valid number, and the value handed to the table is the one formatValue returns.
 */
public abstract class AbstractNumberEditor extends DefaultCellEditor {

	private final JFormattedTextField field;

	public AbstractNumberEditor(JFormattedTextField.AbstractFormatterFactory factory) {
		super(new JFormattedTextField(factory));
		// DefaultCellEditor keeps the component given to super, so this cast always succeeds.
		field = (JFormattedTextField) getComponent();
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		// The text is committed by stopCellEditing, not when the field loses the focus.
		field.setFocusLostBehavior(JFormattedTextField.PERSIST);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The value, not the text, is set so that the formatter renders it.
		field.setValue(value);
		return field;
	}

	public Object getCellEditorValue() {
		return formatValue(field.getValue());
	}

	/**
	 * An invalid text beeps and keeps the editor open.
	 */
	public boolean stopCellEditing() {
		try {
			// Turns the text into the value; without it getValue would still return the value from
			// before the edit.
			field.commitEdit();
		} catch (ParseException e) {
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		// super fires editingStopped only after a successful commit, so the table reads the new
		// value.
		return super.stopCellEditing();
	}

	/**
	 * @return the edited number in the type the column holds, or null
	 */
	public abstract Object formatValue(Object number);

}
