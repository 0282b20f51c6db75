/*
 * Shows and edits the project's description list through a table model that keeps no rows of its
 * own: every call reads the list from the project window again. Add, remove and clear first end
 * any cell edit, then change the list in place, tell the table which rows changed, and mark the
 * project as changed. Loading goes through the filer, which replaces the list; iniList then
 * redraws the table and the border title. The static createRows builds the same pairs as an array
 * for other tables.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import org.elrito.data.DescriptionData;
import org.elrito.tools.FontTools;
import org.elrito.tools.GenDescriptionListFiler;

/**
 * Tool panel of the general description: a table of property/value pairs describing the sample.
 * The pairs are the project's list (ImageFrame.getGDescriptionDataList), edited in place, and can
 * be saved to or loaded from a .gdl file.
 */
public class GenDescriptionView extends JPanel implements Killer {

	/**
	 * Column 0 is the property name and column 1 is its value; the table model reads and writes by
	 * these indices.
	 */
	private static final String[] COLUMNS = { "Property", "Value" };

	private ImageFrame imageFrame;

	/** name of the last .gdl file loaded, proposed again when saving */
	private String listTitle = null;

	private GenDescriptionListFiler filer;

	/**
	 * Holds no data, so after the project's list is replaced a data-changed event is enough to
	 * show the new one.
	 */
	private DescriptionTableModel tableModel = new DescriptionTableModel();

	private JTable jtable = new JTable(tableModel);

	private JScrollPane jScrollPane1 = new JScrollPane();

	private TitledBorder titledBorder1 = new TitledBorder("Sample Description");

	private JPanel jPanelList = new JPanel();

	private JPanel jPanelFile = new JPanel();

	private JButton jButtonAdd = new JButton();

	private JButton jButtonRemove = new JButton();

	private JButton jButtonClear = new JButton();

	private JButton jButtonLoad = new JButton();

	private JButton jButtonSave = new JButton();

	public GenDescriptionView(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		// The filer is created before the panel is built, so load and save can use it as soon as
		// the buttons exist.
		filer = new GenDescriptionListFiler(this, this);
		try {
			jbInit();
		} catch (Exception ex) {
			// A failure while building is printed and the constructor still returns, leaving the
			// panel partly laid out.
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new GridBagLayout());
		jPanelList.setLayout(new BorderLayout());
		jPanelList.setBorder(titledBorder1);
		jtable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jtable.getTableHeader().setReorderingAllowed(false);
		// A value typed and not yet validated is kept when the focus goes to a button.
		jtable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		jtable.setPreferredScrollableViewportSize(new Dimension(200, 160));
		jScrollPane1.setViewportView(jtable);

		jButtonAdd.setToolTipText("Add a property");
		jButtonAdd.setIcon(new ImageIcon(getClass().getResource("/icon16/plus.png")));
		jButtonAdd.addActionListener(e -> addProperty());
		jButtonRemove.setToolTipText("Remove the selected properties");
		jButtonRemove.setIcon(new ImageIcon(getClass().getResource("/icon16/minus.png")));
		jButtonRemove.addActionListener(e -> removeProperties());
		jButtonClear.setText("Clear");
		jButtonClear.setFont(FontTools.getSmallFont());
		jButtonClear.setToolTipText("Remove all the properties");
		jButtonClear.addActionListener(e -> clearProperties());

		jButtonLoad.setText("Load");
		jButtonLoad.setToolTipText("Load a description file (.gdl)");
		jButtonLoad.setIcon(new ImageIcon(getClass().getResource("/icon16/import1.png")));
		jButtonLoad.addActionListener(e -> load());
		jButtonSave.setText("Export");
		jButtonSave.setToolTipText("Save the description to a file (.gdl)");
		jButtonSave.setIcon(new ImageIcon(getClass().getResource("/icon16/export1.png")));
		jButtonSave.addActionListener(e -> save());

		JPanel jPanelEdit = new JPanel(new GridBagLayout());
		jPanelEdit.add(jButtonAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		jPanelEdit.add(jButtonRemove, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		// Only the Clear cell has horizontal weight, so it takes the extra width and sits at the
		// right, while Add and Remove stay at the left.
		jPanelEdit.add(jButtonClear, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		jPanelList.add(jScrollPane1, BorderLayout.CENTER);
		jPanelList.add(jPanelEdit, BorderLayout.SOUTH);

		jPanelFile.setLayout(new GridBagLayout());
		jPanelFile.add(jButtonLoad, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 25, 10, 10), 0, 0));
		jPanelFile.add(jButtonSave, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 25, 10, 20), 0, 0));

		// The list panel takes all the extra height; the row of file buttons below keeps its own
		// height.
		this.add(jPanelList, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jPanelFile, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Rows of the Data Viewer table (columns "Property" and "Value").
	 */
	public static Object[][] createRows(List<DescriptionData> list) {
		// A copy taken now: later edits to the list do not change these rows, and an empty list
		// gives an empty array.
		Object[][] rows = new Object[list.size()][];
		for (int i = 0; i < rows.length; i++) {
			DescriptionData data = list.get(i);
			rows[i] = new Object[] { data.getPropertry(), data.getValue() };
		}
		return rows;
	}

	/**
	 * Shows the project's list again, after it has been replaced (new project, file loaded).
	 */
	public void iniList() {
		stopEditing();
		// The whole table is refreshed because the new list may have any number of rows.
		tableModel.fireTableDataChanged();
		titledBorder1.setTitle(listTitle == null ? "Sample Description" : "Sample Description: " + listTitle);
		jPanelList.repaint();
	}

	public ImageFrame getImageFrame() {
		return imageFrame;
	}

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	private List<DescriptionData> getList() {
		return imageFrame.getGDescriptionDataList();
	}

	private void stopEditing() {
		if (jtable.isEditing()) {
			// Stopping the editor writes the typed text through setValueAt, so it goes to the row
			// where the edit began before any row moves.
			jtable.getCellEditor().stopCellEditing();
		}
	}

	private void addProperty() {
		stopEditing();
		List<DescriptionData> list = getList();
		// Named by the row count, so names may repeat: with Property 1 to 4, removing Property 2
		// leaves 3 rows and the next one added is Property 4 again.
		list.add(new DescriptionData("Property " + (list.size() + 1)));
		int row = list.size() - 1;
		tableModel.fireTableRowsInserted(row, row);
		imageFrame.setProjectHasChanged();
		// The new property's name is edited at once.
		jtable.changeSelection(row, 0, false, false);
		jtable.editCellAt(row, 0);
		jtable.requestFocusInWindow();
	}

	private void removeProperties() {
		stopEditing();
		int[] rows = jtable.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		List<DescriptionData> list = getList();
		// From the last row, so the indices of the rows still to remove do not move.
		for (int i = rows.length - 1; i >= 0; i--) {
			// rows[i] is an int, so this removes by index rather than by object.
			list.remove(rows[i]);
		}
		// The removed rows need not be contiguous, so the whole table is refreshed instead of
		// sending one event per row.
		tableModel.fireTableDataChanged();
		imageFrame.setProjectHasChanged();
	}

	private void clearProperties() {
		stopEditing();
		// The project is marked as changed even if the list was already empty.
		getList().clear();
		tableModel.fireTableDataChanged();
		imageFrame.setProjectHasChanged();
	}

	private void load() {
		stopEditing();
		// The filer installs the file's list in the project and sets the list title.
		if (filer.openDocument()) {
			imageFrame.setProjectHasChanged();
			iniList();
		}
	}

	private void save() {
		stopEditing();
		// Saving writes a file but does not change the project, so it is not marked as changed.
		filer.saveAsDocument();
	}

	@Override
	public boolean kill() {
		// Closing keeps a value still being typed and never refuses.
		stopEditing();
		return true;
	}

	@Override
	public boolean closeAdditionalWindow() {
		return true;
	}

	/**
	 * Table over the project's list: each row is a DescriptionData, both columns are editable.
	 */
	private class DescriptionTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			// Read at each call, so the row count always follows the project's current list.
			return getList().size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return true;
		}

		@Override
		public Object getValueAt(int row, int column) {
			DescriptionData data = getList().get(row);
			// Any column other than 0 gives the value.
			return column == 0 ? data.getPropertry() : data.getValue();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			DescriptionData data = getList().get(row);
			// A null value is stored as an empty string; any other object is stored as its
			// toString.
			String text = value == null ? "" : value.toString();
			if (column == 0) {
				data.setPropertry(text);
			} else {
				data.setValue(text);
			}
			// Every committed edit marks the project as changed, even when the text is the same as
			// before.
			imageFrame.setProjectHasChanged();
			fireTableCellUpdated(row, column);
		}
	}
}
