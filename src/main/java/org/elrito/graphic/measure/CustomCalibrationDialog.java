package org.elrito.graphic.measure;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.elrito.CalibrationView;
import org.elrito.JMVisionWin;
import org.elrito.img.data.CalibrationData;
import org.elrito.tools.AbbreviationUnit;
import org.elrito.tools.FormatFactory;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.Unit;

/**
 * Custom calibration: a known distance and its length in pixels give the size of a pixel. The
 * length starts at the one of the calibration line, if one was drawn, and otherwise at one pixel,
 * so that the distance is the pixel size.
 */
public class CustomCalibrationDialog extends JDialog {

	private CalibrationView calibrationView;

	private JPanel jPanelValues = new JPanel();
	private JPanel jPanelFooter = new JPanel();
	private JLabel jLabelDistance = new JLabel();
	private JFormattedTextField jFormattedFieldDistance = new JFormattedTextField();
	private JComboBox<AbbreviationUnit> jComboBoxUnit = new JComboBox<>(Unit.getAbbreviationUnits().toArray(new AbbreviationUnit[0]));
	private JLabel jLabelPixels = new JLabel();
	private JFormattedTextField jFormattedFieldPixels = new JFormattedTextField();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();

	public CustomCalibrationDialog(CalibrationView calibrationView) {
		// Modal dialog owned by the main window.
		super(JMVisionWin.getInstance(), "Custom Calibration", true);
		this.calibrationView = calibrationView;

		// The formatters are installed in jbInit before iniValues sets the values, so the starting
		// values are shown in that format.
		jbInit();
		iniValues();

		pack();
	}

	private void jbInit() {
		jPanelValues.setLayout(new GridBagLayout());
		jPanelValues.setBorder(new TitledBorder("Pixel Size"));
		jLabelDistance.setText("Known distance :");
		jLabelPixels.setText("Length in pixels :");

		// Lower bounds keep the distance and the length strictly positive.
		JMVUtils.setPreferredWidth(jFormattedFieldDistance, 120);
		jFormattedFieldDistance.setFormatterFactory(FormatFactory.setPreciseDoubleFormat(0.000005, Double.MAX_VALUE));
		JMVUtils.addCheckAction(jFormattedFieldDistance);
		JMVUtils.setPreferredWidth(jFormattedFieldPixels, 120);
		jFormattedFieldPixels.setFormatterFactory(FormatFactory.setPreciseDoubleFormat(0.000005, Double.MAX_VALUE));
		JMVUtils.addCheckAction(jFormattedFieldPixels);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> applyOk());
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e -> cancel());

		jPanelValues.add(jLabelDistance, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanelValues.add(jFormattedFieldDistance, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 0), 0, 0));
		jPanelValues.add(jComboBoxUnit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		jPanelValues.add(jLabelPixels, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
		jPanelValues.add(jFormattedFieldPixels, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 10, 0), 0, 0));

		jPanelFooter.setLayout(new GridBagLayout());
		jPanelFooter.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 25, 15, 0), 0, 0));
		jPanelFooter.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 25, 15, 25), 0, 0));

		getContentPane().add(jPanelValues, BorderLayout.CENTER);
		getContentPane().add(jPanelFooter, BorderLayout.SOUTH);
	}

	/**
	 * Starts from the current pixel size, in the unit of the calibration data.
	 */
	private void iniValues() {
		CalibrationData calib = calibrationView.getCalibData();
		int unitId = calib.getCalibUnit();
		// An unknown unit id falls back to the second entry, as in the calibration view.
		int index = 1;
		for (int i = 0; i < jComboBoxUnit.getItemCount(); i++) {
			if (jComboBoxUnit.getItemAt(i).getUnit().getId() == unitId) {
				index = i;
				break;
			}
		}
		jComboBoxUnit.setSelectedIndex(index);
		// The distance is shown in the unit actually selected, which is the fallback entry when
		// the id is unknown.
		Unit unit = jComboBoxUnit.getItemAt(index).getUnit();

		double pixels = 1.0;
		// A calibration line shorter than one pixel is ignored, so the length never starts below
		// 1. With a ratio of 0.000002 and a conversion factor of 0.000001, a 50-pixel line gives a
		// distance of 100.
		if (calib.getLine() != null && calib.getLine().getSegmentLength() >= 1.0) {
			pixels = calib.getLine().getSegmentLength();
		}
		jFormattedFieldPixels.setValue(pixels);
		// When uncalibrated, the distance equals the length, so the pixel size starts at 1.
		jFormattedFieldDistance.setValue(calib.isUnCalibrated() ? pixels
				: calib.getRatioInMeter() * pixels / unit.getConvFactor());
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window counts as Cancel. The superclass still runs, so the default close
		// operation applies after cancel has disposed the dialog.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Sets the pixel size: the known distance in metres divided by its length in pixels.
	 */
	public void applyOk() {
		// The distance is read in the unit selected now, which may differ from the starting one.
		Unit unit = ((AbbreviationUnit) jComboBoxUnit.getSelectedItem()).getUnit();
		double distance = JMVUtils.getFormattedValue(jFormattedFieldDistance).doubleValue();
		double pixels = JMVUtils.getFormattedValue(jFormattedFieldPixels).doubleValue();
		// OK and Cancel both end in applyCustomChoice, so the view leaves this dialog in custom
		// mode either way.
		calibrationView.applyCustomChoice(CalibrationView.convertDistanceToFactor(distance, pixels, unit), unit.getId());
		dispose();
	}

	/**
	 * The custom mode is chosen, so it keeps the current pixel size.
	 */
	public void cancel() {
		CalibrationData calib = calibrationView.getCalibData();
		// The current ratio and unit are applied again unchanged.
		calibrationView.applyCustomChoice(calib.getRatioInMeter(), calib.getCalibUnit());
		dispose();
	}
}
