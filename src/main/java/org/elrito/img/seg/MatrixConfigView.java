/*
 * Builds the dialog page that configures one background class: a template combo, a ThresholdView
 * and a MatrixNameView sub-page, and a styled read-only summary of their settings. Choosing a
 * template pushes its threshold, name and color into both sub-pages and refreshes the summary.
 * processCongfig checks the name and starts a Process thread. That thread binarizes the threshold
 * image, computes a ratio over it and passes a new BackgroundData to the BackgroundView along with
 * the background being edited, if any. The static helpers binarize a stored background, count its
 * pixels inside a zone and turn a count into a percentage.
 */
package org.elrito.img.seg;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.elrito.BackgroundView;
import org.elrito.ImageFrame;
import org.elrito.config.IniProps;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.ThresholdTemplate;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.ProgressBar;

/**
 * <p>
 * Configuration view for background selection. This view allows to choose the name of item, color and threshold.
 * <p>
 * 
 */
public class MatrixConfigView extends AbstractItemDialogPage {
	public static final String pageName = "Background Config";
	private ImageFrame imageFrame;
	/**
	 * The background being edited, or null when a new one is created; it pre-fills the sub-pages
	 * and goes to addBackground alongside the new data.
	 */
	private BackgroundData backgroundData;
	private MatrixNameView matrixNameView;
	private ThresholdView thresholdView;
	private BackgroundView backgroundView;
	/** current Threshold Template selected to be applied */
	private ThresholdTemplate curTemplate;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * applySelTemplate treats index 0 of this list as no template.
	 */
	private JComboBox jComboBoxTemplate = IniProps.getJComboBoxTheshTemplatesList();
	private JLabel jLabelTemplate = new JLabel();
	/**
	 * State change 1 is ItemEvent.SELECTED, so the deselection event the combo also fires is
	 * ignored and each choice is applied once.
	 */
	private ItemListener ImageSelectListener = e -> {
        if (e.getStateChange() == 1) {
            applySelTemplate();
        }
    };
	private JTextPane jTextArea2 = new JTextPane();
	private StyledDocument doc;

	/*--------------------------------------------------------------------------------------------------------------
	 * 
	 * 
	 *                                  C O N S T R U C T E U R 
	 * 
	 * 
	 ---------------------------------------------------------------------------------------------------------------*/
	public MatrixConfigView(BackgroundView backgroundView, BackgroundData backgroundData) {
		super();
		setTitle(pageName);
		this.backgroundView = backgroundView;
		this.imageFrame = backgroundView.getImageFrame();
		this.backgroundData = backgroundData;

		try {
			// jbInit runs before the sub-pages exist. It selects index 0 before registering the
			// listener, so that selection cannot reach applySelTemplate while thresholdView is
			// still null.
			jbInit();

			addSubPage(thresholdView = new ThresholdView(backgroundView.getImageFrame()));
			addSubPage(matrixNameView = new MatrixNameView());
			// When an existing background is edited, both sub-pages are filled from it, and the
			// image manager resolves which image to threshold from that background.
			if (backgroundData != null) {
				matrixNameView.initialize(backgroundData.getName(), backgroundData.getColor());
				ImageData imgToTresh = imageFrame.getImageManager()
						.getImageDataExceptCurrentOperation(backgroundData);
				thresholdView.iniImgToTresh(imgToTresh);
				thresholdView.iniThresholdValues(backgroundData.getColor(), backgroundData.isIHSSpace(),
						backgroundData.getMin(), backgroundData.getMax());
			}

		} catch (Exception ex) {
			// Any failure in this block leaves the page partly built and is only printed.
			ex.printStackTrace();
		}
	}

	/*--------------------------------------------------------------------------------------------------------------
	 * 
	 * 
	 *                                  G U I   C O N S T R U C T E U R 
	 * 
	 * 
	 ---------------------------------------------------------------------------------------------------------------*/
	private void jbInit() throws Exception {
		jLabelTemplate.setText("Template :");
		jLabelTemplate.setFont(FontTools.getSmallFont());
		this.setLayout(gridBagLayout1);
		this.setOpaque(false);
		jComboBoxTemplate.setSelectedIndex(0);
		jComboBoxTemplate.setFont(FontTools.getSmallFont());
		jComboBoxTemplate.addItemListener(ImageSelectListener);
		jTextArea2.setEditable(false);
		jTextArea2.setMargin(new Insets(5, 5, 5, 5));
		doc = jTextArea2.getStyledDocument();
		JMVUtils.addStylesToDocument(doc);
		//-----------------
		this.add(jComboBoxTemplate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));
		this.add(jLabelTemplate, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(jTextArea2, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

	}

	/*--------------------------------------------------------------------------------------------------------------
	 * 
	 * 
	 *                                  C O M P O S A N T S  E V E N T  
	 * 
	 * 
	 ---------------------------------------------------------------------------------------------------------------*/
	/** 
	 * Apply selected template
	 * 
	 */
	private void applySelTemplate() {
		int sel = jComboBoxTemplate.getSelectedIndex();
		// Indices from 1 up are read as ThresholdTemplate entries; index 0 resets both sub-pages
		// to their defaults.
		if (sel >= 1) {
			try {
				curTemplate = (ThresholdTemplate) jComboBoxTemplate.getSelectedItem();
				thresholdView.iniThresholdValues(curTemplate.getThresholdColor(), curTemplate.isIhsMode(),
						curTemplate.getLow(), curTemplate.getHigh());
				matrixNameView.initialize(curTemplate.getName(), curTemplate.getClassColor());
			} catch (Exception ex) {
				// After a failure the sub-pages may be partly updated; curTemplate is cleared so
				// that no template counts as applied.
				curTemplate = null;
				JOptionPane.showMessageDialog(this, "Cannot applied this Template !", "Apply a Template",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			thresholdView.resetoDefaultValues();
			matrixNameView.resetoDefaultValues();
			curTemplate = null;
		}
		// The summary is refreshed on every path, including after a failed template.
		upadeTextConfig();
	}
	//-------------------------------------------------------------------------------------------------------------------
	// overide method
	@Override
	public void selectPageAction() {
		upadeTextConfig();
	}

	public void upadeTextConfig() {
		// initString and initStyles are parallel arrays of twelve entries, and entry i is appended
		// with style i. For example, the IHS flag value uses bold and the "Name = " label uses
		// regular, so both arrays must change together.
		String initString[] = {"Threshold\n", "\tIHS = ", thresholdView.isIHSMode() + "\n",
				"\tLow Values =", thresholdView.getLowValuesText(), "\n\tHigh Values =",
				thresholdView.getHighValuesText() + "\n\n", "Name, Color\n", "\tName = ",
				matrixNameView.getMatrixName(), "\n\tColor = ",
				JMVUtils.getValueRGBasText(matrixNameView.getMatrixColor()) };
		String initStyles[] = { "title", "regular", "bold", "regular", "bold", "regular", "bold", "title",
				"regular", "bold", "regular", "bold" };
		// Clearing the text first makes each call rebuild the summary instead of appending to it;
		// the style names refer to those registered on doc by JMVUtils.addStylesToDocument in
		// jbInit.
		jTextArea2.setText("");
		try {
			for (int i = 0; i < initString.length; i++) {
				doc.insertString(doc.getLength(), initString[i], doc.getStyle(initStyles[i]));
			}
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Compute binary operation to compute percentage of this background
	 *
	 * @return true, if process congfig
	 */
	public boolean processCongfig() {
		String name = matrixNameView.getMatrixName();

		// A null or empty name stops here with an error dialog and returns false, so no thread is
		// started.
		if (name == null || name.length() < 1 || name == "") {
			JOptionPane.showMessageDialog(this, "No name for background, set a name !", "Background Segmentation",
			                              JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if ((thresholdView != null) && (matrixNameView != null)) {
			// Returns true as soon as the thread starts, before the computation finishes; the
			// result reaches the view later through addBackground.
			new Process(name).start();
		}
		return true;
	}

	/**
	 *  Compute Background Area
	 * 
	 * @param imageFrame
	 * @param backgroundData
	 * @param area
	 * @return the two pixel counts of the binarized background inside the area
	 */
	public static double[] computeBackground(ImageFrame imageFrame, BackgroundData backgroundData, Zone area) {
		// The progress bar stays on screen during the synchronous computation and is disposed just
		// before returning.
		ProgressBar bar = new ProgressBar(0, 100);
		JMVUtils.showCenterScreen(bar);
		bar.updateProgressBar("  Please wait ... computing  background ");
		// Both counts stay 0 when there is no background or its image cannot be resolved.
		double[] ratio = new double[2];

		if (backgroundData != null) {
			ImageData imgData = imageFrame.getImageManager().resolveImageDialog(backgroundData);
			if (imgData != null) {
				// Binarizes with the stored background's own min, max and IHS flag, then counts
				// the binary image's pixels inside the zone's ROI; the two counts are copied into
				// doubles.
				PlanarImage binary = ColorTreshConfigView.binarizeImage(imgData.getImage(),
						backgroundData.getMin(), backgroundData.getMax(), backgroundData.isIHSSpace());
				long val[] = BinaryOp.getBinaryImagePixelsNumber(binary, area.createROIShape(), null);
				ratio[0] = val[0];
				ratio[1] = val[1];
			}
		}

		bar.dispose();
		return ratio;
	}

	public static double getPercentageofArea(int nbPixels, double area) {
		// Multiplying by 100D first keeps the arithmetic in double; for example, 250 pixels of an
		// area of 1000 gives 25.0. A zero area gives Infinity, or NaN when nbPixels is also 0.
		return (nbPixels * 100D) / area;
	}

	@Override
	public void resetoDefaultValues() {
	}
	
	@Override
	public void closeAdditionalWindow() {
		// Forwards the close to every sub-page, so any windows they opened close with this page.
		for (PageProps p : getSubPages()) {
			p.closeAdditionalWindow();
		}
	}
	// ---------------------------------------------------------------------------------------------------------------
	//
	//                          P R O C E S S 
	//
	// ---------------------------------------------------------------------------------------------------------------    
	/**
	 * Compute background algorithm
	 * <p>
	 * 
	 *
	 */
	private class Process extends JmvThread {
		private String name;

		public Process(String name) {
			super("Computing " + name + "...", true, true);
			this.name = name;
		}

		@Override
		public void doProcessing() {
			// The threshold bounds are read once and used for both the binarization and the stored
			// BackgroundData.
			double[] low = thresholdView.getLowValues();
			double[] high = thresholdView.getHighValues();
			//---------------------------------------------------------------
			// binarize img for this range of values
			PlanarImage binary = ColorTreshConfigView.binarizeImage(thresholdView.getImgToTresh(), low,
					high, false);
			// The ratio covers the full bounds of the binary image; a result of -1 stores nothing.
			double ratio = BinaryOp.calculateBinaryImage(binary, new ROIShape(binary.getBounds()), this);
			if (ratio != -1) {
				// A stop request that arrives after the computation discards the result instead of
				// adding it.
				if (checkStoppedThread()) return;
				// Stores the ratio as a percentage, so 0.37 becomes 37.0; the edited
				// backgroundData, which may be null, is passed to the view along with it.
				BackgroundData data = new BackgroundData(name, matrixNameView.getMatrixColor(), low, high,
						thresholdView.getSelectedImgSource(), thresholdView.isIHSMode(), 100 * ratio);
				backgroundView.addBackground(data, backgroundData);
			}
		}
	}

}
