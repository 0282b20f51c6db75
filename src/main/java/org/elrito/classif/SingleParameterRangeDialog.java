/*
 * Lets the user mark extracted objects whose value for one chosen measurement lies inside a
 * min–max range, tentatively moving them to a target class. The graphics list, the parameter combo
 * and the class combo all come from the image frame and its object-extract layer, so the dialog
 * works on shared state rather than copies of it. Choosing a parameter fills the min and max
 * fields with the extremes over objects of visible classes. Apply recolours in-range objects and
 * records the target class as a temporary id, Reset undoes those marks, and dispose turns each
 * pending mark into the object's real class.
 */
package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.tools.FontTools;
import org.elrito.tools.FormatFactory;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.OneParameterHistogram;

public class SingleParameterRangeDialog extends JDialog {

	/**
	 * ClassGraphic objects of the object-extract layer; the same list the canvas draws, so paint
	 * and temporary-id changes made here show up on the image after a repaint.
	 */
	private List graphics;
	private ObjectExtractView objectExtractView;
	private ImageFrame imageFrame;
	private JComboBox jComboBoxClass;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jLabelPara = new JLabel();
	private JPanel jPanelFilter = new JPanel();
	private JFormattedTextField jTextFieldMin = new JFormattedTextField(FormatFactory.setPreciseDoubleFormat());
	private JFormattedTextField jTextFieldMax = new JFormattedTextField(FormatFactory.setPreciseDoubleFormat());
	private JLabel jLabelMinFilter = new JLabel();
	private GridBagLayout gridBagLayout5 = new GridBagLayout();
	private JLabel jLabelMaxFilter = new JLabel();
	private JComboBox jdbComboBoxParam;
	private JLabel jLabelClass = new JLabel();
	private JCheckBox jCheckBoxAccu = new JCheckBox();
	/**
	 * Only SELECTED events are handled, so one parameter change recomputes the range once instead
	 * of also reacting to the DESELECTED event of the previous item.
	 */
	private ItemListener parameterListener = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			updateFilterChoice();
		}
	};
	private JPanel jPanel2 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private JButton jButtonHisto = new JButton();
	private JButton jButtonReset = new JButton();
	private JButton jButtonApply = new JButton();
	private JButton jButtonResetMin = new JButton();
	private JButton jButtonResetMax = new JButton();
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel jPanel4 = new JPanel();
	private FlowLayout flowLayout1 = new FlowLayout();

	/**
	 * Builds the layout with fresh, empty combo boxes and no image frame; any exception from
	 * jbInit is silently dropped.
	 */
	private SingleParameterRangeDialog() {
		try {
			jComboBoxClass = new JComboBox();
			jdbComboBoxParam = new JComboBox();
			jbInit();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reuses the frame's class combo and the parameter manager's combo instead of creating new
	 * ones. jbInit must run before initialize, because initialize reads the parameter combo and
	 * writes into the text fields. pack comes last so the size fits the filled components.
	 */
	public SingleParameterRangeDialog(ObjectExtractView objectExtractView) {
		super(JMVisionWin.getInstance(), "Select a Parameter Range", false);
		this.objectExtractView = objectExtractView;
		this.imageFrame = objectExtractView.getImageFrame();
		this.graphics = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
		this.jComboBoxClass = imageFrame.getJComboBoxClassForVolatileTool();
		this.jdbComboBoxParam = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager().getJComboParametersForVolatileTool();
		jbInit();
		this.initialize();
		this.pack();
	}

	/**
	 * Closing is routed through processWindowEvent and closeWin rather than the default close
	 * action. Filter grid: row 0 holds the parameter, rows 1 and 2 the min and max with their
	 * Reset buttons, and row 3 the accumulate checkbox and the Histogram button. The bottom row
	 * holds Reset, Apply and Close, with Close pushed to the east by its weight.
	 */
	private void jbInit() {
		panel1.setLayout(borderLayout1);
		jPanelFilter.setLayout(gridBagLayout5);
		jPanel2.setLayout(gridBagLayout1);
		jPanel1.setLayout(borderLayout2);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);


		jLabelPara.setFont(FontTools.getSmallFont());
		jLabelPara.setText("Parameter:");

		jTextFieldMin.setFont(FontTools.getSmallFont());
		jTextFieldMax.setFont(FontTools.getSmallFont());

		jLabelMinFilter.setText("Min:");
		jLabelMinFilter.setFont(FontTools.getSmallFont());
		JMVUtils.setPreferredWidth(jTextFieldMax, 120);
		JMVUtils.addCheckAction(jTextFieldMax);

		jLabelMaxFilter.setText("Max:");
		jLabelMaxFilter.setFont(FontTools.getSmallFont());
		JMVUtils.setPreferredWidth(jTextFieldMin, 120);
		JMVUtils.addCheckAction(jTextFieldMin);

		jButtonResetMin.setToolTipText("Reset to original min value");
		jButtonResetMin.setText("Reset");
		jButtonResetMin.setFont(FontTools.getSmallFont());
		// Puts the lowest value of the current parameter over visible objects back into the min
		// field, recomputing it from the graphics each time it is pressed.
		jButtonResetMin.addActionListener(e -> jTextFieldMin.setValue(getMinAndMaxFromSelectedParams(jdbComboBoxParam.getSelectedIndex(), graphics, imageFrame.getThumbOption())[0]));
		jButtonResetMax.setToolTipText("Reset to original max value");
		jButtonResetMax.setText("Reset");
		jButtonResetMax.setFont(FontTools.getSmallFont());
		jButtonResetMax.addActionListener(e -> jTextFieldMax.setValue(getMinAndMaxFromSelectedParams(jdbComboBoxParam.getSelectedIndex(), graphics, imageFrame.getThumbOption())[1]));
		// The listener is added to a combo owned elsewhere, so dispose has to remove it again.
		jdbComboBoxParam.addItemListener(parameterListener);

		jLabelClass.setText("Target class : ");
		jLabelClass.setFont(FontTools.getSmallFont());

		jCheckBoxAccu.setText("Keep the last result");
		jCheckBoxAccu.setFont(FontTools.getSmallFont());
		jCheckBoxAccu.setOpaque(false);

		jButtonClose.addActionListener(e -> closeWin());
		jButtonClose.setFont(FontTools.getSmallFont());
		jButtonClose.setText("Close");

		jButtonHisto.setFont(FontTools.getSmallFont());
		jButtonHisto.setToolTipText("Histogram of the selected parameter");
		jButtonHisto.setText("Histogram");
		jButtonHisto.addActionListener(e -> showHistogram());
		jButtonReset.setFont(FontTools.getSmallFont());
		jButtonReset.setText("Reset");
		jButtonReset.addActionListener(e -> reset());
		jButtonApply.addActionListener(e -> apply());
		jButtonApply.setText("Apply");
		jButtonApply.setFont(FontTools.getSmallFont());
		jPanel4.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
		jPanel4.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		flowLayout1.setHgap(0);
		flowLayout1.setVgap(0);
		jPanel2.add(jButtonApply, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 15, 0), 0, 0));
		jPanel2.add(jButtonReset, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
		this.getContentPane().add(panel1);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(jButtonClose, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 30, 15, 15), 0, 0));
		jPanel1.add(jPanelFilter, BorderLayout.CENTER);
		jPanel1.add(jPanel4, BorderLayout.SOUTH);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel4.add(jLabelClass, null);
		jPanel4.add(jComboBoxClass, null);
		jPanelFilter.add(jLabelMaxFilter, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		jPanelFilter.add(jTextFieldMax, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
		jPanelFilter.add(jLabelMinFilter, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
		jPanelFilter.add(jTextFieldMin, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanelFilter.add(jButtonResetMin, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanelFilter.add(jButtonResetMax, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanelFilter.add(jButtonHisto, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 0, 15), 0, 0));
		jPanelFilter.add(jCheckBoxAccu, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 15, 0, 0), 0, 0));
		jPanelFilter.add(jLabelPara, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
		jPanelFilter.add(jdbComboBoxParam, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
	}

	/**
	 * Because super is not called, no other window event reaches the JDialog machinery or
	 * registered WindowListeners. A close request ends up in closeWin.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWin();
		}

	}

	private void closeWin() {
		objectExtractView.killCurrentDialogWin();
	}

	/**
	 * The listener is removed first so the shared combo stops calling into this dialog. A graphic
	 * whose temporary id is a key of the class table takes that id as its class. Any other marked
	 * graphic gets the colour of its unchanged class back. Either way the temporary id is cleared
	 * to 0.
	 */
	public void dispose() {
		jdbComboBoxParam.removeItemListener(parameterListener);
		Hashtable objColor = objectExtractView.getObjectsClass();
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (graphic.getTempID() != 0) {
				if (objColor.containsKey(graphic.getTempID())) {
					graphic.setClassId(graphic.getTempID());
					graphic.setTempID(0);
				} else {
					graphic.setPaint((Color) objColor.get(graphic.getClassId()));
					graphic.setTempID(0);
				}
			}

		}
		super.dispose();
	}

	/**
	 * Clears every temporary id so that no earlier value is taken for a pending mark from this
	 * dialog. It then loads the range of the selected parameter.
	 */
	private void initialize() {
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			graphic.setTempID(0);
		}
		this.updateFilterChoice();
	}

	/**
	 * Undoes every mark by repainting marked graphics in their own class colour and setting the
	 * temporary id back to 0. The main canvas and the zoom window are then redrawn.
	 */
	void resetFilter() {
		Hashtable objColor = objectExtractView.getObjectsClass();
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (graphic.getTempID() != 0) {
				graphic.setPaint((Color) objColor.get(graphic.getClassId()));
				graphic.setTempID(0);
			}
		}

		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
	}

	void apply() {
		// The values are read from the formatted fields as Numbers; the range itself is checked
		// inclusively in updateFilter.
		updateFilter(JMVUtils.getFormattedValue(jTextFieldMin).doubleValue(), JMVUtils.getFormattedValue(jTextFieldMax).doubleValue());
	}

	private void updateFilterChoice() {
		double val[] = getMinAndMaxFromSelectedParams(jdbComboBoxParam.getSelectedIndex(), graphics, imageFrame.getThumbOption());
		jTextFieldMin.setValue(val[0]);
		jTextFieldMax.setValue(val[1]);
	}

	public void updateFilter(double min, double max) {
		// A range of 0 to 0 is what getMinAndMaxFromSelectedParams returns when there are no
		// visible objects, and such a range applies nothing.
		if (min == 0 && max == 0) {
			return;
		}

		Hashtable objColor = objectExtractView.getObjectsClass();

		ThumbnailView thumb = imageFrame.getThumbOption();

		MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(
				imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);

		double val;

		ClassData newClassVal = (ClassData) jComboBoxClass.getSelectedItem();
		int selectedParam = jdbComboBoxParam.getSelectedIndex();
		// Only objects whose class is visible in the thumbnail options are measured. Each one is
		// measured again here, and its value is kept when it lies in the closed interval min to
		// max. Example: with min 2, max 5 and visible values 1, 3 and 6, only the object valued 3
		// is recoloured and marked.
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (thumb.isObjectsExtractClassVisible(graphic.getClassId())) {
				BlobsStat blob = new BlobsStat(graphic, measurementsAdapter);
				val = blob.getOneMeasure(selectedParam);
				if (val < min || val > max) {
					// With "Keep the last result" checked, marks from earlier applies survive even
					// when the new range excludes them, so repeated applies add up. Unchecked,
					// such marks are undone.
					if (!jCheckBoxAccu.isSelected() && graphic.getTempID() != 0) {
						graphic.setPaint((Color) objColor.get(new Integer(graphic.getClassId())));
						graphic.setTempID(0);
					}
				} else {
					graphic.setPaint(newClassVal.getColor());
					graphic.setTempID(newClassVal.getIdClass());
				}
			} //end thumb
		}

		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
	}

	/**
	 * Returns {min, max} of one parameter over objects of visible classes. The result is {0, 0}
	 * when the list is null or empty, or when no class is visible.
	 */
	private double[] getMinAndMaxFromSelectedParams(int selectedParam, List graphics, ThumbnailView thumb) {
		double minAndMax[] = new double[2];
		if (graphics == null || graphics.size() < 1) {
			return minAndMax;
		}
		MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(
				imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
		ClassGraphic graphic;
		BlobsStat blob;
		double val;

		// The first visible object seeds both ends, so no sentinel value is needed. Example:
		// visible values 4.0, 2.5 and 7.0 give a seed of {4.0, 4.0}, then 2.5 lowers the min and
		// 7.0 raises the max, giving {2.5, 7.0}. If nothing is visible, firstObj ends at size and
		// the second loop does not run.
		int firstObj = 0;
		for ( ; firstObj < graphics.size(); firstObj++) {
			graphic = (ClassGraphic) graphics.get(firstObj);
			if (thumb.isObjectsExtractClassVisible(graphic.getClassId())) {
				blob = new BlobsStat(graphic, measurementsAdapter);
				minAndMax[0] = blob.getOneMeasure(selectedParam);
				minAndMax[1] = minAndMax[0];
				break;
			}
		}
		for (int k = firstObj + 1; k < graphics.size(); k++) {
			graphic = (ClassGraphic) graphics.get(k);
			if (thumb.isObjectsExtractClassVisible(graphic.getClassId())) {
				blob = new BlobsStat(graphic, measurementsAdapter);
				val = blob.getOneMeasure(selectedParam);
				if (val < minAndMax[0]) {
					minAndMax[0] = val;
				}
				if (val > minAndMax[1]) {
					minAndMax[1] = val;
				}
			}
		}
		return minAndMax;
	}

	/**
	 * Static, so the calibration adapter is reached through the thumbnail view's image frame.
	 * Returns one boxed Double per visible object, in list order, for use as histogram data.
	 */
	public static ArrayList getVisiblleObjectsFromSelectedParams(int selectedParam, List graphics, ThumbnailView thumb) {
		ArrayList list = new ArrayList();
		if (graphics == null || graphics.size() < 1) {
			return list;
		}
		MeasurementsAdapter measurementsAdapter = thumb.getImageFrame().getCalibData().getMeasurementsAdapter(
				thumb.getImageFrame().getSettingsData().isCal2keepPos(), thumb.getImageFrame().getSettingsData().isCal2upAxis(),
				thumb.getImageFrame().getMainImgBound().height);
		ClassGraphic graphic;
		BlobsStat blob;

		for (Object graphic1 : graphics) {
			graphic = (ClassGraphic) graphic1;
			if (thumb.isObjectsExtractClassVisible(graphic.getClassId())) {
				blob = new BlobsStat(graphic, measurementsAdapter);
				list.add(Double.valueOf(blob.getOneMeasure(selectedParam)));
			}
		}

		return list;
	}

	void reset() {
		resetFilter();
	}

	void showHistogram() {
		// The histogram covers the same visible objects and the same parameter index that the
		// range fields use.
		Object[] objects = getVisiblleObjectsFromSelectedParams(jdbComboBoxParam.getSelectedIndex(), graphics, imageFrame.getThumbOption()).toArray();
		String title = "Histogram of " + jdbComboBoxParam.getSelectedItem().toString();
		OneParameterHistogram histo = new OneParameterHistogram(title, objects);
		JMVUtils.showCenterScreen(histo);
	}
}
