package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Arrays;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

/**
 * Dialog of File ▸ Image List: the project's images (main, additional and processed ones, even
 * those whose file is missing) with their source files. An image can be removed (not the main
 * one) and an additional image can be linked to another file.
 */
public class ImageLinkManager extends JDialog {

	private static final String[] COLUMNS = { "Image", "Kind", "Status", "Source File" };

	private ImageFrame imageFrame;

	private ProjetPropsData projetPropsData;

	/** the rows: every image of the project except the current operation */
	private ImageData[] images;

	private ImageTableModel tableModel = new ImageTableModel();

	/**
	 * The table is built here, before the constructor sets images, which is why the model copes
	 * with a null array.
	 */
	private JTable jtable = new JTable(tableModel);

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JPanel panel1 = new JPanel();

	private JPanel jPanelList = new JPanel();

	private JPanel jPanelComponentAction = new JPanel();

	private TitledBorder titledBorder1 = new TitledBorder("Project Images");

	private JButton jButtonRemove = new JButton();

	private JButton jButtonPath = new JButton();

	private JButton jButtonClose = new JButton();

	public ImageLinkManager(ImageFrame imageFrame) {
		super(JMVisionWin.getInstance(), "Image List", true);
		this.imageFrame = imageFrame;
		this.projetPropsData = imageFrame.getProjetPropsData();
		// A snapshot of the project's images. It is read again after every change, since the table
		// shows only this array.
		images = projetPropsData.getAllImageDataExceptCurrentOperationEvenInvalid();
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		panel1.setLayout(new BorderLayout());
		panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		jPanelList.setLayout(new BorderLayout());
		jPanelList.setBorder(titledBorder1);
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.getTableHeader().setReorderingAllowed(false);
		jtable.getSelectionModel().addListSelectionListener(e -> updateButtons());
		// Column 3 is the source file path.
		jtable.getColumnModel().getColumn(3).setPreferredWidth(260);
		JMVUtils.formatTableHeaders(jtable, javax.swing.SwingConstants.CENTER);
		jScrollPane1.setPreferredSize(new Dimension(560, 180));
		jScrollPane1.setViewportView(jtable);
		jPanelList.add(jScrollPane1, BorderLayout.CENTER);

		jButtonRemove.setText("Remove");
		jButtonRemove.setFont(FontTools.getSmallFont());
		jButtonRemove.setToolTipText("Remove the selected image and the processed images made from it");
		jButtonRemove.addActionListener(e -> removeImage());
		jButtonPath.setText("Change Path...");
		jButtonPath.setFont(FontTools.getSmallFont());
		jButtonPath.setToolTipText("Link the selected additional image to another file");
		jButtonPath.addActionListener(e -> changePath());
		jButtonClose.setText("Close");
		jButtonClose.setFont(FontTools.getSmallFont());
		jButtonClose.addActionListener(e -> dispose());
		updateButtons();

		jPanelComponentAction.setLayout(new GridBagLayout());
		jPanelComponentAction.add(jButtonRemove, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 5, 10, 10), 0, 0));
		jPanelComponentAction.add(jButtonPath, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 0, 10, 10), 0, 0));
		jPanelComponentAction.add(jButtonClose, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 10, 5), 0, 0));
		panel1.add(jPanelList, BorderLayout.CENTER);
		panel1.add(jPanelComponentAction, BorderLayout.SOUTH);
		this.getContentPane().add(panel1, BorderLayout.CENTER);
	}

	private ImageData getSelectedImage() {
		int row = jtable.getSelectedRow();
		// Rows are never sorted and the columns cannot be moved, so the selected row is an index
		// into images.
		return row < 0 ? null : images[row];
	}

	private void updateButtons() {
		ImageData img = getSelectedImage();
		jButtonRemove.setEnabled(img != null);
		// Only additional images come from a file of their own that can be changed here.
		jButtonPath.setEnabled(img != null && projetPropsData.getAddImage().contains(img));
	}

	/** reads the project's images again and refreshes the image combos of the frame */
	private void updateImages() {
		images = projetPropsData.getAllImageDataExceptCurrentOperationEvenInvalid();
		tableModel.fireTableDataChanged();
		imageFrame.getImageManager().initializeImageSelect();
		updateButtons();
	}

	/** the project refuses to remove the main image and tells the user */
	private void removeImage() {
		ImageData img = getSelectedImage();
		if (img == null) {
			return;
		}
		// The count shows whether anything was removed. For the main image it stays the same; an
		// image with processed images made from it can drop it by more than one.
		int before = projetPropsData.getAllImageDataExceptCurrentOperationEvenInvalid().length;
		projetPropsData.removeAnImage(img);
		if (projetPropsData.getAllImageDataExceptCurrentOperationEvenInvalid().length != before) {
			// The slider must not keep a removed image.
			imageFrame.getSlideShowData().validateAllImages(
					Arrays.asList(projetPropsData.getAllImageDataExceptCurrentOperation()));
			imageFrame.updateSlideshow();
			updateImages();
		}
	}

	private void changePath() {
		ImageData img = getSelectedImage();
		if (img == null) {
			return;
		}
		PlanarImage oldImg = img.getImage();
		ChangeMainPath dialog = new ChangeMainPath(projetPropsData, img, false);
		JMVUtils.showCenterScreen(dialog);
		PlanarImage newImg = img.getImage();
		// The image object changes only when a new file was linked; a cancelled dialog leaves the
		// same object.
		if (newImg != oldImg) {
			// The processed images and backgrounds made from the old file now use the new one, and
			// the images whose file can be read again become valid.
			projetPropsData.updateVirtualSources(oldImg, newImg);
			projetPropsData.updateImageStatus();
			updateImages();
		}
	}

	private String getKind(ImageData img) {
		if (img.equals(projetPropsData.getMainImage())) {
			return "Main";
		}
		return projetPropsData.isVirtualImage(img) ? "Processed" : "Additional";
	}

	/**
	 * One row an image: name, kind, status (missing when it cannot be computed) and source file.
	 */
	private class ImageTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			// Null while the JTable is built in the field initializers.
			return images == null ? 0 : images.length;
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
		public Object getValueAt(int row, int column) {
			ImageData img = images[row];
			switch (column) {
			case 0:
				return img.getName();
			case 1:
				return getKind(img);
			case 2:
				return img.isInvalid() ? "Missing" : "Valid";
			default:
				// An image with no source file, such as a processed one, shows an empty path.
				File file = ImageManager.getFileNameOfSource(img.getImage());
				return file == null ? "" : file.getPath();
			}
		}
	}
}
