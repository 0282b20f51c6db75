/*
 * Swing panel that chooses how an image's pixel size is calibrated: no calibration, a scanner dpi
 * value, a drawn line of known length, or a custom value. Each mode turns its inputs into a
 * per-pixel ratio held in currentRatio. Every refresh of the result label goes through
 * writeRatioText, which also writes the mode, ratio, units, dpi and line back into the frame's
 * CalibrationData and updates the shown scale. initialize copies the stored data into the widgets
 * with a flag set so that this write-back is held off while loading. Load and Export go through
 * one lazily created CalibrationFiler, and kill clears line graphics from the canvas's temporary
 * drag layer.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.LineGraphic;
import org.elrito.graphic.measure.CustomCalibrationDialog;
import org.elrito.graphic.measure.ImageGridOffsetDialog;
import org.elrito.img.data.CalibrationData;
import org.elrito.tools.AbbreviationUnit;
import org.elrito.tools.FontTools;
import org.elrito.tools.FormatFactory;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.Unit;
import org.elrito.tools.WinUtil;

/**
 * This is the calibrating view class
 * 
 */
public class CalibrationView extends JPanel implements Killer {

	/**
	 * No scale or image calibration (pixels used)
	 */
	public static final int NOCALIBRATION = 0;

	/**
	 * Calibration by scanner DPI setting
	 */
	public static final int SCANNER = 1;

	/**
	 * Calibration with a line of known distance
	 */
	public static final int MANUAL = 2;

	/**
	 * Calibration from a pixel size and unit passed in through applyCustomChoice.
	 */
	public static final int CUSTOM = 3;

	/**
	 * One of the four mode constants; set only by actionUpdateMode from the selected radio button.
	 */
	private int currentMode = NOCALIBRATION;

	/**
	 * Size of one pixel, used as the calibration ratio; writeRatioText resets it to 1.0 when it is
	 * not positive or the mode is NOCALIBRATION.
	 */
	private double currentRatio = 1.0;

	/**
	 * While true, attachCalibToImage writes nothing and custom mode reads its ratio instead of
	 * opening the dialog; initialize raises it for the duration of a load.
	 */
	private boolean dontWriteDataIniMode = false;

	/**
	 * Created on the first Load or Export and reused afterwards.
	 */
	private CalibrationFiler calibManager = null;

	/**
	 * Line whose length in pixels gives the manual ratio; may be null, in which case a length of 1
	 * is used.
	 */
	private LineGraphic line;

	private ImageFrame imageFrame;

	/**
	 * Output unit for the displayed ratio, stored as the calibration's output unit.
	 */
	private JComboBox<Unit> jComboBoxPos = new JComboBox<>(Unit.values());

	private ButtonGroup radioChoice = new ButtonGroup();

	private TitledBorder titledBorder1;

	/**
	 * Unit of the known distance typed in manual mode.
	 */
	private JComboBox<AbbreviationUnit> jComboBoxUnit = new JComboBox<>(Unit.getAbbreviationUnits().toArray(new AbbreviationUnit[0]));

	private JPanel jPanelMode = new JPanel();

	private JLabel jLabelResVal = new JLabel();

	/** distance connue pour le mode Manuel */
	private JFormattedTextField jTextFieldLineWidth = new JFormattedTextField();

	private JRadioButton jRadioButtonNoCalib = new JRadioButton();

	private JLabel jLabelKnownDist = new JLabel();

	private JRadioButton jRadioButtonScan = new JRadioButton();

	private JRadioButton jRadioButtonManual = new JRadioButton();

	private JButton jButtonLoad = new JButton();

	private JButton jButtonSave = new JButton();

	private BorderLayout borderLayout1 = new BorderLayout();

	private JPanel jPanelResult = new JPanel();

	private JLabel jLabelResult = new JLabel();

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private GridBagLayout gridBagLayout2 = new GridBagLayout();

	private JSpinner jSpinnerNumbDpi = new JSpinner();

	/** multi listener */
	private ItemListener itemListener = e -> jLabelResult.setText(writeRatioText());

	/** multi listener */
	private ChangeListener spinnerListener = e -> applyComboChoiceScan();

	private JLabel jLabel1 = new JLabel();

	private JRadioButton jRadioButtonCustom = new JRadioButton();

	private JButton jButtonOrigin = new JButton();

	/**
	 * Calibration panel constructor
	 * 
	 * @param imageFrame
	 */
	public CalibrationView(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		init();
		initialize();
	}

	/**
	 * Creates and lays out the widgets and wires every listener; the constructor runs it before
	 * initialize so that the listeners exist when stored values are applied.
	 */
	void init() {
		titledBorder1 = new TitledBorder("Calibration Mode");
		ActionListener ratioButtonLister = e -> actionUpdateMode();
		jPanelMode.setLayout(gridBagLayout2);
		jLabelResVal.setFont(FontTools.getSmallFont());
		jLabelResVal.setText("Resolution (dpi) :");
		JMVUtils.setPreferredWidth(jTextFieldLineWidth, 80);
		// The formatter accepts only values from 0.000005 upward, so the known distance stays
		// positive.
		jTextFieldLineWidth.setFormatterFactory(FormatFactory.setPreciseDoubleFormat(0.000005, Double.MAX_VALUE));
		jTextFieldLineWidth.setValue(1.0);
		JMVUtils.addCheckAction(jTextFieldLineWidth);
		jTextFieldLineWidth.addPropertyChangeListener("value", e -> applyComboChoiceUnit());
		jRadioButtonNoCalib.setSelected(true);
		jRadioButtonNoCalib.setText("No calibration [pixel]");
		jRadioButtonNoCalib.addActionListener(ratioButtonLister);
		jLabelKnownDist.setFont(FontTools.getSmallFont());
		jLabelKnownDist.setText("Known distance :");
		jRadioButtonScan.setText("Image acquisition device");
		jRadioButtonScan.addActionListener(ratioButtonLister);
		jRadioButtonManual.setText("Enter a distance, then draw a line");
		jRadioButtonManual.addActionListener(ratioButtonLister);
		jButtonLoad.setToolTipText("Load a calibration file");
		jButtonLoad.setText("Load");
		jButtonLoad.setIcon(new ImageIcon(getClass().getResource("/icon16/import1.png")));
		jButtonLoad.addActionListener(e -> load());
		jButtonSave.setToolTipText("Save a calibration file");
		jButtonSave.setText("Export");
		jButtonSave.setIcon(new ImageIcon(getClass().getResource("/icon16/export1.png")));
		jButtonSave.addActionListener(e -> save());
		this.setLayout(borderLayout1);
		jPanelResult.setLayout(gridBagLayout1);
		jLabelResult.setForeground(Color.blue);
		jLabelResult.setPreferredSize(new Dimension(200, 17));
		// Default of 4000 dpi, with a minimum of 1, which keeps the dpi division in
		// convertDpiToFactor away from zero.
		JMVUtils.setNumberModel(jSpinnerNumbDpi, 4000, 1, 999999, 100);
		jSpinnerNumbDpi.addChangeListener(spinnerListener);
		jPanelMode.setBorder(titledBorder1);
		jLabel1.setText("Output unit : ");
		jPanelResult.setBorder(null);
		jRadioButtonCustom.setText("Custom calibration");
		jRadioButtonCustom.addActionListener(ratioButtonLister);
		jButtonOrigin.setText("Shift Image Origin");
		jButtonOrigin.addActionListener(e -> showGridOffsets());

		jComboBoxUnit.addItemListener(e -> applyComboChoiceUnit());

		// The group allows only one mode button at a time, which actionUpdateMode relies on when
		// it checks the buttons in order.
		radioChoice.add(jRadioButtonNoCalib);
		radioChoice.add(jRadioButtonScan);
		radioChoice.add(jRadioButtonManual);
		radioChoice.add(jRadioButtonCustom);
		jComboBoxPos.addItemListener(itemListener);

		this.add(jPanelMode, BorderLayout.NORTH);
		this.add(jPanelResult, BorderLayout.CENTER);
		jPanelMode.add(jRadioButtonNoCalib, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanelMode.add(jComboBoxUnit, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 5), 0, 0));
		jPanelMode.add(jLabel1, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanelMode.add(jLabelKnownDist, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 18, 0, 0), 0, 0));
		jPanelMode.add(jLabelResVal, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 18, 0, 0), 0, 0));
		jPanelMode.add(jComboBoxPos, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
		jPanelMode.add(jSpinnerNumbDpi, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		jPanelMode.add(jTextFieldLineWidth, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		jPanelMode.add(jRadioButtonManual, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 0, 5), 0, 0));
		jPanelMode.add(jRadioButtonScan, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		jPanelMode.add(jLabelResult, new GridBagConstraints(0, 6, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
		jPanelMode.add(jRadioButtonCustom, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		jPanelMode.add(jButtonOrigin, new GridBagConstraints(0, 8, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		jPanelResult.add(jButtonSave, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 25, 10, 20), 0, 0));
		jPanelResult.add(jButtonLoad, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 25, 10, 10), 0, 0));
	}

	/**
	 * Pushes the frame's CalibrationData into the widgets and reselects the stored mode, whose
	 * actionUpdateMode call recomputes the ratio without writing back.
	 */
	private void initialize() {
		dontWriteDataIniMode = true;
		CalibrationData calibData = imageFrame.getCalibData();
		// Set Up Displayed Data
		jSpinnerNumbDpi.removeChangeListener(spinnerListener);
		jSpinnerNumbDpi.setValue(calibData.getScanDpiValue());
		jSpinnerNumbDpi.addChangeListener(spinnerListener);
		jTextFieldLineWidth.setValue(Double.valueOf(calibData.getKnownDistInput()));
		jComboBoxPos.removeItemListener(itemListener);
		// Same reason as for the spinner: selecting the stored output unit must not refresh the
		// label mid-load.
		jComboBoxPos.setSelectedItem(calibData.getOutputUnit());
		jComboBoxPos.addItemListener(itemListener);
		int mode = calibData.getCalibMode();
		switch (mode) {
		case NOCALIBRATION:
			jRadioButtonNoCalib.setSelected(true);
			// Here the listener is attached again, so this selection does refresh the label, but
			// the flag keeps it from writing back.
			jComboBoxPos.setSelectedItem(Unit.METER);
			actionUpdateMode();
			break;
		case SCANNER:
			jRadioButtonScan.setSelected(true);
			actionUpdateMode();
			break;
		case MANUAL:
			line = calibData.getLine();
			if (line != null) {
				// Shows the stored calibration line on the canvas so that it can be seen and
				// redrawn.
				imageFrame.getDrawObject().getCanvas().getTemporyDragLayer().addGraphic(line);
			}
			jRadioButtonManual.setSelected(true);
			actionUpdateMode();
			break;
		case CUSTOM:
			jRadioButtonCustom.setSelected(true);
			actionUpdateMode();
			break;
		default:
			break;
		}
		// Updates the scale display once, after all widgets hold the restored values.
		calibData.updtateShowScale(imageFrame.getImageCanvas());
		dontWriteDataIniMode = false;
	}

	/**
	 * Pixel size is the inch factor divided by the dots per inch, so 400 dpi gives one
	 * four-hundredth of the inch factor.
	 */
	public static double convertDpiToFactor(double dpi) {
		// pixel size: one inch divided by the dpi
		return Unit.INCH.getConvFactor() / dpi;
	}

	/** implement en application de la valeur du DPI pour le mode scanner */
	private void applyComboChoiceScan() {
		// The spinner uses an integer number model, so its value is an Integer.
		double val = ((Integer) jSpinnerNumbDpi.getValue()).doubleValue();
		currentRatio = convertDpiToFactor(val);
		jLabelResult.setText(writeRatioText());
	}

	/**
	 * Manual ratio: the known distance in the chosen unit divided by the line length in pixels.
	 */
	private void computeLineCalib() {
		double inputCalibVal = getKnownDistInput();
		double lineLength = 1.0;
		if (line != null) {
			lineLength = line.getSegmentLength();
		}
		// Line lengths below one pixel, including zero, are raised to 1, which also keeps the
		// division from blowing up.
		if (lineLength < 1.0) {
			lineLength = 1.0; // ne peut pas etre inferieur a 1 pixel.
		}
		Unit unit = ((AbbreviationUnit) jComboBoxUnit.getSelectedItem()).getUnit();
		currentRatio = convertDistanceToFactor(inputCalibVal, lineLength, unit);

	}

	/**
	 * For example a known distance of 10, a unit factor f and a 200-pixel line give 10 * f / 200 =
	 * 0.05 * f per pixel.
	 */
	public static double convertDistanceToFactor(double knownDistance, double lineLength, Unit unit) {
		//prendre la valeur en m si c'est en cm on converti
		return knownDistance * unit.getConvFactor() / lineLength;
	}

	private double getKnownDistInput() {
		// distance saise dans le mode LineCalibration
		return JMVUtils.getFormattedValue(jTextFieldLineWidth).doubleValue();
	}

	/** implement en application d'un combo boite */
	public void applyComboChoiceUnit() {
		// Recomputes from the current line, distance and unit in every mode, but its label refresh
		// uses whatever mode is current.
		computeLineCalib();
		// update
		jLabelResult.setText(writeRatioText());
	}

	/**
	 * Set the pixel size
	 * 
	 * @param ratio pixel size
	 * @param unit pixel size unit
	 */
	public void applyCustomChoice(double ratio, int unit) {
		// The unit is stored straight into CalibrationData, since attachCalibToImage writes the
		// calibration unit only in manual mode.
		currentRatio = ratio;
		imageFrame.getCalibData().setCalibUnit(unit);
		jLabelResult.setText(writeRatioText());
	}

	/** Listenner sur le Choix de mode d'affichage :
		  * Agit sur la combo choix du mode
		  * et le les parametre necessaire en fonction du mode.
		  */
	public void actionUpdateMode() {
		// All mode inputs are disabled first, and each branch enables only its own.
		jSpinnerNumbDpi.setEnabled(false);
		jComboBoxUnit.setEnabled(false);
		jTextFieldLineWidth.setEnabled(false);

		jComboBoxPos.setEnabled(true);

		if (jRadioButtonNoCalib.isSelected()) {
			currentMode = NOCALIBRATION;
			// The output unit is ignored without calibration, because writeRatioText forces
			// pixels.
			jComboBoxPos.setEnabled(false);
			jLabelResult.setText(writeRatioText());
		} else if (jRadioButtonScan.isSelected()) {
			currentMode = SCANNER;
			jSpinnerNumbDpi.setEnabled(true);
			applyComboChoiceScan();
		} else if (jRadioButtonManual.isSelected()) {
			currentMode = MANUAL;
			jComboBoxUnit.setEnabled(true);
			jTextFieldLineWidth.setEnabled(true);
			// set the combo box value according to saved data
			int selUnit = imageFrame.getCalibData().getCalibUnit();
			boolean found = false;
			// Selects the entry whose unit id matches the stored calibration unit.
			for (int i = 0; i < jComboBoxUnit.getItemCount(); i++) {
				Unit unit = jComboBoxUnit.getItemAt(i).getUnit();
				if (unit.getId() == selUnit) {
					jComboBoxUnit.setSelectedIndex(i);
					found = true;
					break;
				}
			}
			if (!found) {
				// When no unit matches, the second entry is used.
				jComboBoxUnit.setSelectedIndex(1);
			}
			// The unit combo fires no event when the unit is already selected, so the ratio is
			// recomputed here from the line, the known distance and the unit.
			applyComboChoiceUnit();
		} else if (jRadioButtonCustom.isSelected()) {
			currentMode = CUSTOM;
			// A user click opens the dialog; while loading, the stored ratio is reused instead.
			if (!dontWriteDataIniMode) {
				// show custom calibration dialog
				CustomCalibrationDialog customCalibrationDialog = new CustomCalibrationDialog(this);
				WinUtil.adjustLocationToFitScreen(customCalibrationDialog, jRadioButtonCustom.getLocationOnScreen());
				customCalibrationDialog.setVisible(true);
			} else {
				// The stored value is read through getRatioInMeter.
				currentRatio = imageFrame.getCalibData().getRatioInMeter();
				jLabelResult.setText(writeRatioText());
			}
		}
	}

	/**
	 * Get the current calibration mode.
	 * 
	 * @return current calibration mode (0=Per Pixel, 1=Scan, 2=Line, 3=Custom)
	 */
	public int getCurrentMode() {
		return currentMode;
	}

	/** 
	 * attache les donnee d'affichage a l'image. 
	 *	
	 */
	private void attachCalibToImage() {
		// Skipped during initialize so that loading does not overwrite the data being read.
		if (!dontWriteDataIniMode) {
			CalibrationData calibData = imageFrame.getCalibData();
			// update in memory data
			calibData.setLine(line);
			calibData.setKnownDistInput(getKnownDistInput());
			calibData.setCalibMode(getCurrentMode());
			calibData.setScanDpiValue((Integer) jSpinnerNumbDpi.getValue());
			calibData.setCalibRatio(currentRatio);
			// The unit combo is enabled only in manual mode, so only that mode takes its unit.
			if (currentMode == MANUAL) {
				Unit unit = ((AbbreviationUnit) jComboBoxUnit.getSelectedItem()).getUnit();
				calibData.setCalibUnit(unit.getId());
			}
			calibData.setOutputUnit(((Unit) jComboBoxPos.getSelectedItem()).getId());
			// update scale
			calibData.updtateShowScale(imageFrame.getImageCanvas());
		}
	}

	/** 
	 * justifie le setting de l'unite. le ratio est en metre.
	 * */
	private String writeRatioText() {
		Unit unit = (Unit) jComboBoxPos.getSelectedItem();
		// A non-positive ratio or no calibration falls back to pixels with ratio 1.0, and this
		// also resets currentRatio itself.
		if ((currentRatio <= 0) || (currentMode == NOCALIBRATION)) {
			currentRatio = 1.0;
			unit = Unit.PIXEL;
		}
		double ratio = currentRatio;
		// In pixel units the shown ratio is always 1, even when currentRatio differs.
		if (unit.equals(Unit.PIXEL)) {
			ratio = 1.0;
		}
		attachCalibToImage();
		return CalibrationData.getCalibRatioText(unit.getConversionRatio(ratio), unit.getAbbreviation());

	}

	/** ACTION de Load : chargement d'un fichier de calibration */
	void load() {
		if (calibManager == null) {
			calibManager = new CalibrationFiler(this);
		}
		calibManager.openDocument();
	}

	/** ACTION de Save : enregistre les parametre du panel sous forme de fichier sur disque */
	void save() {
		if (calibManager == null) {
			calibManager = new CalibrationFiler(this);
		}
		calibManager.saveAsDocument();
	}

	/**
	 * Keeps a copy of the drawn line detached from any layer, then recomputes the manual ratio and
	 * saves it; if cloning fails the line becomes null and a length of 1 is used.
	 */
	public void setGraphicLine(LineGraphic line) {
		try {
			this.line = (LineGraphic) line.clone();
			this.line.setLayer(null);
		} catch (CloneNotSupportedException ex) {
			this.line = null;
		}
		applyComboChoiceUnit();
	}

	/**
	 * Replaces the frame's calibration, then reloads every widget from it.
	 */
	public void setCalibData(CalibrationData calibData) {
		imageFrame.setCalibData(calibData);
		initialize();
	}

	public CalibrationData getCalibData() {
		return imageFrame.getCalibData();
	}

	/** Implementation of the Killer interface. */
	@Override
	public boolean kill() {
		// Removes every line graphic from the temporary drag layer, which is where initialize puts
		// the stored calibration line.
		Layer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
		List<?> graphs = layer.getGraphics();
		// Walks backwards so that removing an entry does not shift the entries still to be
		// visited.
		for (int i = graphs.size() - 1; i >= 0; i--) {
			if (graphs.get(i) instanceof LineGraphic) {
				layer.removeGraphicAndRepaint((Graphic) graphs.get(i));
			}
		}
		return true;
	}

	/** Implementation of the Killer interface. */
	@Override
	public boolean closeAdditionalWindow() {
		return true;
	}

	public ImageFrame getImageFrame() {
		return imageFrame;
	}

	/**
	 * The offset dialog is given this view and is placed near the custom mode button.
	 */
	public void showGridOffsets() {
		ImageGridOffsetDialog dialog = new ImageGridOffsetDialog(this);
		WinUtil.adjustLocationToFitScreen(dialog, jRadioButtonCustom.getLocationOnScreen());
		dialog.setVisible(true);
	}

}
