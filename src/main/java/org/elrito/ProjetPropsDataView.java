/*
 * Runs a modal dialog that reads a delimited text file as a grid of numbers and turns it into a
 * one-band 8-bit grayscale image. OK calls createNewProject, which checks the path and calls
 * convertDataToImage. Only when that returns an image does the dialog close and pass the image,
 * named after the file, to the image filer's savingAndWaitToOpen. The combo's selected index picks
 * the split pattern through getCurDelimiter, so the order of the delimiter names and the switch
 * cases must stay in step. Cell values are scaled linearly between the smallest and largest value
 * found, and a histogram window shows them along the way.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.SampleModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.TiledImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.OneParameterHistogram;

public class ProjetPropsDataView extends JDialog {

	// Names of the column delimiters that can be chosen
	public static final String[] delimiter = new String[]{"Tabulation", "Semicolon", "Comma", "Space"};

	private ProjetPropsData projetPropsData;
	private JPanel panel1 = new JPanel();

	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelComponentAction = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonOk = new JButton();
	private JPanel jPanelMainImage = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelImgPath = new JLabel();
	private TitledBorder titledBorder1 = new TitledBorder("Main Image");
	private JTextField jTextFieldImgPath = new JTextField();
	private JButton jButtonImgBrowse = new JButton();
	private JLabel jLabelDelimit = new JLabel();
	private JComboBox jComboBox1Delimit = new JComboBox<>(delimiter);

	/**
	 * Builds the same widgets with no owner or title and leaves projetPropsData null.
	 */
	private ProjetPropsDataView() {
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null argument is replaced by a fresh ProjetPropsData, so getProjetPropsData does not
	 * return null for dialogs built this way.
	 */
	public ProjetPropsDataView(ProjetPropsData projetPropsData) {
		super(JMVisionWin.getInstance(), "New Project", true);
		if (projetPropsData == null) {
			projetPropsData = new ProjetPropsData();
		}
		this.projetPropsData = projetPropsData;

		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The bottom panel holds OK in column 0 and Cancel in column 1. The top panel holds the path
	 * label, field and browse button in row 0 and the delimiter label and combo in row 1.
	 */
	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jPanelComponentAction.setLayout(gridBagLayout2);
		jButtonCancel.setText("Cancel");
		jButtonCancel.setFont(FontTools.getSmallFont());
		jButtonCancel.addActionListener(e -> cancel());
		jButtonOk.setFont(FontTools.getSmallFont());
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> createNewProject());
		jPanelMainImage.setLayout(gridBagLayout1);
		jLabelImgPath.setText("File path :");
		jLabelImgPath.setFont(FontTools.getSmallFont());
		jPanelMainImage.setBorder(titledBorder1);
		jButtonImgBrowse.setText(" ... ");
		jButtonImgBrowse.addActionListener(e -> browseImgFile());

		jTextFieldImgPath.setMinimumSize(new Dimension(270, 20));
		jTextFieldImgPath.setPreferredSize(new Dimension(270, 20));
		jLabelDelimit.setText("Delimiter :");

		jPanelComponentAction.add(jButtonCancel, new GridBagConstraints(1, 1, 1, 1, 0, 1
				, GridBagConstraints.SOUTHEAST
				, GridBagConstraints.NONE
				, new Insets(30, 0, 10, 25)
				, 0, 0));
		panel1.add(jPanelComponentAction, BorderLayout.SOUTH);
		getContentPane().add(panel1, BorderLayout.CENTER);


		jPanelComponentAction.add(jButtonOk, new GridBagConstraints(0, 1, 1, 1, 1.0, 0
				, GridBagConstraints.EAST
				, GridBagConstraints.NONE
				, new Insets(30, 25, 10, 25)
				, 0, 0));

		panel1.add(jPanelMainImage, BorderLayout.NORTH);
		jPanelMainImage.add(jLabelImgPath, new GridBagConstraints(0, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST
				, GridBagConstraints.NONE
				, new Insets(10, 10, 0, 0)
				, 0, 0));
		jPanelMainImage.add(jTextFieldImgPath, new GridBagConstraints(1, 0, 1, 1, 1.0, 0
				, GridBagConstraints.WEST
				, GridBagConstraints.HORIZONTAL
				, new Insets(10, 2, 0, 0)
				, 0, 0));
		jPanelMainImage.add(jButtonImgBrowse, new GridBagConstraints(2, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST
				, GridBagConstraints.NONE
				, new Insets(10, 5, 0, 10)
				, 0, 0));

		jPanelMainImage.add(jLabelDelimit, new GridBagConstraints(0, 1, 1, 1, 0, 0
				, GridBagConstraints.CENTER
				, GridBagConstraints.NONE
				, new Insets(10, 10, 10, 0)
				, 0, 0));
		jPanelMainImage.add(jComboBox1Delimit, new GridBagConstraints(1, 1, 1, 1, 0, 0
				, GridBagConstraints.WEST
				, GridBagConstraints.NONE
				, new Insets(10, 2, 10, 0)
				, 0, 0));
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// Closing from the title bar goes through cancel, the same path as the Cancel button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
	}

	/**
	 * Cancel new image project
	 */
	public void cancel() {
		dispose();
	}

	/**
	 * Create a new project
	 */
	public void createNewProject() {
		String path = jTextFieldImgPath.getText();
		if (path == null || path.equals("")) {
			JOptionPane.showMessageDialog(this,"Requires a valid file path ! ", "New Project", JOptionPane.ERROR_MESSAGE);
			return;
		}

		File file = new File(path);

		// On a null result the dialog stays open, so the user can change the path or delimiter and
		// try again.
		PlanarImage curImgOp = convertDataToImage(file);

		if (curImgOp == null) return;
		cancel();
		// The name given is the file name after ImageFiler.changeExtension with an empty
		// extension.
		JMVisionWin.getInstance().getImageFiler().savingAndWaitToOpen(ImageFiler.changeExtension(file.getName(),""), curImgOp);
	}

	/**
	 * Browse main image and update the path
	 */
	public void browseImgFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		File file = null;
		// The field is cleared before the chooser opens, so cancelling the chooser leaves the path
		// empty.
		jTextFieldImgPath.setText("");
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || (file = fileChooser.getSelectedFile()) == null) {
			return;
		}
		String path = file.getPath();
		if (!path.trim().equals("")) {
			jTextFieldImgPath.setText(path);
		}
	}

	/**
	 * Index 0 gives a tab, 1 a semicolon, 2 a comma and 3 a space. No selection (-1) or any other
	 * index falls back to a tab. Each result is passed to String.split as a regex, and none of
	 * these four characters is special there.
	 */
	private String getCurDelimiter() {
		int index = jComboBox1Delimit.getSelectedIndex();
		switch (index) {
			case 0: {
				return "\t";
			}
			case 1: {
				return ";";
			}
			case 2: {
				return ",";
			}
			case 3: {
				return " ";
			}
		}
		return "\t";
	}

	/**
	 * Show the histogram of the values
	 * @param objects
	 * @param minmax
	 */
	private void showHistogram(Object[] objects, double[] minmax) {
		OneParameterHistogram histo= new OneParameterHistogram("Adjust the range of values", objects, minmax);
		JMVUtils.showCenterScreen(histo);
	}
	
	/**
	 * Read a delimited text file and convert its values to a grayscale image
	 * @param file
	 * @return
	 */
	private PlanarImage convertDataToImage(File file) {

		PlanarImage curImgOp = null;
		try {
			Scanner scan = new Scanner(file);

			String delimit = getCurDelimiter();
			ArrayList<String[]> list = new ArrayList<String[]>();
			
			String[] values;
			// hasNext is false once only whitespace remains, so trailing blank lines are not read.
			// A blank line in the middle still becomes a one-cell row and fails the width check.
			// split also drops trailing empty strings, so a line ending with the delimiter yields
			// fewer columns.
			while (scan.hasNext()) {
				String line = scan.nextLine();
				values = line.split(delimit);
				list.add(values);
			}

			boolean correct = true;
			// The grid needs at least 2 rows and 2 columns, and every row must have as many cells
			// as the first. For example, 3 lines of 4 values give width 4 and height 3.
			if (list.size()<2 || list.get(0).length<2) {
				correct = false;		
			} else {
				int width = list.get(0).length;
				for (int i=1; i<list.size(); i++) {
					if (list.get(i).length != width) {
						correct = false;
					}
				}
			}

			if (correct) {
				int width = list.get(0).length;					
				int height = list.size();
				
				double[] minmax = new double [2];
				minmax[0] = Double.MAX_VALUE;
				minmax[1] = -Double.MAX_VALUE;

								
				Double[] val = new Double[width*height];

				for (int i = 0; i < list.size(); i++) {
					String[] str = list.get(i);
					for (int j=0; j<str.length; j++) {
						double value = 0;
						try {
							// A cell that does not parse stays 0, and that 0 still takes part in
							// the min/max search.
							value = Double.valueOf(str[j]).doubleValue();
						} catch (NumberFormatException e) { 
							// NOP
						}
						if (value < minmax[0]) 
							minmax[0] = value;
						if (value > minmax[1]) 
							minmax[1] = value;
						// Values are stored row-major, so row 2, column 1 of a width-4 grid lands
						// at index 9.
						val[i * width + j] = value;						
					}
				}

				showHistogram((Object[]) val, (double[]) minmax);

				byte[] imageByteArray = new byte[width * height];
				// When every value is equal the range is 0, and the normalised value becomes NaN.
				// NaN fails both clamps, and byteValue turns it into 0, so the whole image is
				// black.
				double range = minmax[1]-minmax[0];
				for (int h = 0; h < height; h++) {
					for (int w = 0; w < width; w++) {
						int index = width * h + w;
						// With min 10, max 20 and value 15: 5*255/10+0.5 = 128.0. byteValue keeps
						// 128 as the byte -128, which the TYPE_BYTE raster reads back as the
						// unsigned value 128. The +0.5 rounds to the nearest level, and the clamps
						// catch what rounding pushes past 0..255.
						Double norm = (val[index]-minmax[0])*255/(range) + 0.5;
						if (norm < 0) norm = 0.0;
						if (norm > 255) norm = 255.0;						
						imageByteArray[index] = norm.byteValue();						
					}
				}

				// The buffer wraps imageByteArray directly, one byte per pixel, with pixel (w,h)
				// at index width*h+w, matching the layout built above.
				DataBufferByte dbuffer = new DataBufferByte(imageByteArray, width * height);

				SampleModel sampleModel =
						RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1);

				TiledImage tiledImage =
						new TiledImage(0, 0, width, height, 0, 0, sampleModel, PlanarImage.createColorModel(sampleModel));

				tiledImage.setData(RasterFactory.createWritableRaster(sampleModel, dbuffer, new Point(0, 0)));

				curImgOp = ImageFiler.tileImage(tiledImage);
				return curImgOp;
			} else {
				// This message covers only a grid whose shape fails the checks. Failures raised
				// inside the try return null with no message.
				JOptionPane.showMessageDialog(this,"This file cannot be read correctly ! ", "New Project", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		} catch (Exception ex) {
			// the file cannot be read or converted to an image
			return null;
		}
	}
	
	/**
	 * Return properties settings
	 * @return
	 */
	public ProjetPropsData getProjetPropsData() {
		return projetPropsData;
	}

}
