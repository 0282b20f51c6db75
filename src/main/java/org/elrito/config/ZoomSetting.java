/*
 * Settings page for the magnifying lens. It edits lens width and height, a constrain-proportions
 * flag, border color and line width, interpolation type and round shape, all stored in the frame's
 * ProjectSettingsData. The constructor builds the grid, loads the controls from the settings,
 * snapshots the starting values and sets up the height constraint. User edits only mark the page
 * modified. applyChange copies the controls into the settings data, and resetSettingsToPrevious
 * writes the snapshot back. While proportions are constrained, the height spinner is disabled and
 * follows width through a stored height/width ratio.
 */
package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.ZoomView;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

public class ZoomSetting extends DefaultSettingPage {

	public static final String pageName = "Lens";
	
	/**
	 * Supplies the settings data this page reads and writes in place, plus the zoom option panel
	 * told of updates.
	 */
	private ImageFrame imageFrame;
	
	//Preferences
	private int oldZo2magWidth ;
	/**
	 * These old values, with the width above, are captured only when initialize runs with true;
	 * resetSettingsToPrevious writes them back into the settings data.
	 */
	private int oldZo2magHeight;
	private boolean oldZo2constrain ;
	private int oldZo2lineWidth ;
	private Color oldZo2lineColor ;
	private int oldZo2interpolationType ;
	private boolean oldZo2roundShape;
	
	/**
	 * Height divided by width, e.g. 200 over 400 gives 0.5; width changes multiply by it while
	 * proportions are constrained.
	 */
	private double ratio=1;

	BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jLabelLineWidth = new JLabel();
	private JPVButton jButtonLineColor = new JPVButton();
	private JLabel jLabelMagWidth1 = new JLabel();
	private JLabel jLabelMagWidth2 = new JLabel();
	private JComboBox jComboBoxInterpol = new JComboBox();
	private JLabel jLabelLineColor = new JLabel();
	private JLabel jLabelMagWidth = new JLabel();
	private JSpinner jPVSpinWidth = new JSpinner();
	private JSpinner jPVSpinHeight = new JSpinner();
	private JSpinner jPVSpinLineWidth = new JSpinner();

	/**
	 * Shared by all three spinners, but only a width change recomputes height; every change,
	 * including the height set by that recompute, marks the page modified.
	 */
	private ChangeListener spinnerListener = e -> {
		if (e.getSource() == jPVSpinWidth) {
			updateconstrainSize();
		}
		setModified(true);

	};
	
	ItemListener itemListener = e -> setModified(true);
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private Component component1;
	private JCheckBox jCheckBox1 = new JCheckBox();
	private JCheckBox jCheckBoxRound = new JCheckBox();

	public ZoomSetting(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		setTitle(pageName);
		
		// The list must be filled before initialize, because the stored interpolation type is used
		// as an index into this combo box.
		InitializeCombobox.setList(jComboBoxInterpol, ZoomView.interpolation);
		
		
		
		// Order matters: jbInit creates the spinner models, initialize snapshots and loads values,
		// then constrainSize reads the loaded spinners to set ratio and height enablement; any
		// exception is only printed.
		try {
			jbInit();
			initialize(true);
			constrainSize();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception {
		component1 = Box.createHorizontalStrut(8);
		this.setLayout(gridBagLayout1);
		jLabelMagWidth.setText("Width :");
		// The second setText replaces the first, so only the later text is shown; the same holds
		// for the other doubled labels below.
		jLabelMagWidth.setText("Lens width (pix) :");
		jLabelLineColor.setText("Line color :");
		jLabelLineColor.setText("Border color :");
		jLabelMagWidth2.setText("Interpolation :");
		jLabelMagWidth1.setText("height (pix) :");
		
		JMVUtils.formatColoredJPVButton(jButtonLineColor);
		jButtonLineColor.addActionListener(e -> {
			JMVUtils.jButtonColorClickAction((JPVButton)e.getSource());
			setModified(true);
		});

		jLabelLineWidth.setText("Line Width (pix) :");
		jLabelLineWidth.setText("width :");

		// Width and height run 50 to 800 in steps of 5, and line width runs 1 to 8, each starting
		// from the stored value.
		JMVUtils.setNumberModel(jPVSpinWidth,
				imageFrame.getSettingsData().getZo2magWidth(), 50, 800, 5);
		jPVSpinWidth.addChangeListener(spinnerListener);

		JMVUtils.setNumberModel(jPVSpinHeight,
				imageFrame.getSettingsData().getZo2magHeight(), 50, 800, 5);
		jPVSpinHeight.addChangeListener(spinnerListener);

		JMVUtils.setNumberModel(jPVSpinLineWidth,
				imageFrame.getSettingsData().getZo2lineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);

		this.setOpaque(false);
		jCheckBox1.setFont(new Font("SansSerif", 0, 10));
		jCheckBox1.setOpaque(false);
		jCheckBox1.setSelected(true);
		jCheckBox1.setText("Constrain Proportions");
		// Checking the box captures the ratio of the sizes shown at that moment, so that
		// proportion is what width changes then keep.
		jCheckBox1.addActionListener(e -> {
			setModified(true);
			constrainSize();
		});
		jCheckBoxRound.setOpaque(false);
		jCheckBoxRound.setText("Round shape");
		jCheckBoxRound.addActionListener(e -> {
			setModified(true);
		});
		// Rows 0 and 1 hold width and height, row 2 the constrain box, rows 3 to 6 color, line
		// width, interpolation and round shape; the strut in row 7 takes all extra space, keeping
		// the controls at the top left.
		this.add(jLabelMagWidth, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
						10, 0, 0), 0, 0));
		this.add(jPVSpinWidth, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 2, 0, 0), 0, 0));
		this.add(jPVSpinHeight, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 2, 0, 2), 0, 0));
		this.add(jLabelMagWidth1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						10, 0, 0, 0), 0, 0));
		this.add(jLabelLineColor, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						15, 10, 0, 0), 0, 0));
		this.add(jButtonLineColor, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						16, 2, 0, 0), 0, 0));
		this
				.add(jPVSpinLineWidth, new GridBagConstraints(1, 4, 3, 1, 0.0,
						0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(10, 2, 0, 2), 0, 0));
		this.add(jLabelLineWidth, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						10, 0, 0, 0), 0, 0));
		this.add(jCheckBox1, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));
		this.add(jLabelMagWidth2, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						15, 10, 0, 0), 0, 0));
		this.add(jComboBoxInterpol, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						15, 2, 0, 2), 0, -2));
		this.add(component1, new GridBagConstraints(2, 7, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));
		this.add(jCheckBoxRound, new GridBagConstraints(0, 6, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 10, 0, 0), 0, 0));
	}

	/**
	 * With afirst false, only the controls are refreshed from the settings data and the snapshot
	 * and ratio stay untouched.
	 */
	protected void initialize(boolean afirst) {

		ProjectSettingsData settingData = imageFrame.getSettingsData();
		
		if(afirst)
		{
			oldZo2interpolationType = settingData.getZo2interpolationType();
			oldZo2lineColor = settingData.getZo2lineColor();
			oldZo2lineWidth = settingData.getZo2lineWidth();
			oldZo2magHeight = settingData.getZo2magHeight();
			oldZo2constrain = settingData.isZo2constrain();
			oldZo2magWidth = settingData.getZo2magWidth();
			oldZo2roundShape = settingData.isZo2roundShape();
			ratio = (double)oldZo2magHeight/oldZo2magWidth;
		}
			
		// The listener is detached while the value is set so loading does not mark the page
		// modified; the spinners below use the same pattern.
		jComboBoxInterpol.removeItemListener(itemListener);
		jComboBoxInterpol.setSelectedIndex(settingData.getZo2interpolationType());
		jComboBoxInterpol.addItemListener(itemListener);
		jButtonLineColor.setBackColor(settingData.getZo2lineColor());

		jPVSpinLineWidth.removeChangeListener(spinnerListener);
		jPVSpinLineWidth.setValue(settingData.getZo2lineWidth());
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		
		jPVSpinWidth.removeChangeListener(spinnerListener);
		jPVSpinWidth.setValue(settingData.getZo2magWidth());
		jPVSpinWidth.addChangeListener(spinnerListener);

		jPVSpinHeight.removeChangeListener(spinnerListener);
		jPVSpinHeight.setValue(settingData.getZo2magHeight());
		jPVSpinHeight.addChangeListener(spinnerListener);
		
		// setSelected does not fire the checkboxes' action listeners, so these need no detaching.
		jCheckBox1.setSelected(settingData.isZo2constrain());
		jCheckBoxRound.setSelected(settingData.isZo2roundShape());
	}

	/**
	 * Resets the zoom fields in the settings data, then reloads so the page reflects the defaults.
	 */
	public void resetSettingsToDefault(){
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetZoomSettings();
		loadSettings();
	}
	
	public void applyChange() {
		// Unmodified pages write nothing; the Integer casts rely on the spinner models built in
		// jbInit.
		if(isModified()){
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setZo2magWidth( (Integer) jPVSpinWidth.getValue() );
			settingData.setZo2magHeight( (Integer) jPVSpinHeight.getValue() );
			settingData.setZo2interpolationType( jComboBoxInterpol.getSelectedIndex() );
			settingData.setZo2lineColor(jButtonLineColor.getBackColor());
			settingData.setZo2lineWidth((Integer) jPVSpinLineWidth.getValue());
			settingData.setZo2constrain(jCheckBox1.isSelected());
			settingData.setZo2roundShape(jCheckBoxRound.isSelected());
	
			loadSettings();
		}
	}

	/**
	 * Recomputes the ratio from the applied sizes, has the zoom option panel reread its settings,
	 * then clears the modified flag.
	 */
	protected void updateChanges() {
		constrainSize();
		imageFrame.getZoomOptionPanel().updateSettingsOptions();
		setModified(false);
	}

	/**
	 * Unchecked, ratio keeps its last value and height becomes editable; checked, e.g. height 150
	 * and width 300 give ratio 0.5 and height is locked.
	 */
	private void constrainSize() {
		if (jCheckBox1.isSelected())
			ratio = ((Integer) jPVSpinHeight.getValue()).doubleValue() / ((Integer)jPVSpinWidth.getValue()).doubleValue();
		
		jPVSpinHeight.setEnabled(!jCheckBox1.isSelected());
	}

	/**
	 * Keeps height = width * ratio, truncated and held within 50 to 800; e.g. ratio 0.5 and width
	 * 305 give height 152. The setValue fires spinnerListener again, but only width changes
	 * recompute height, so there is no loop.
	 */
	private void updateconstrainSize() {
		if (jCheckBox1.isSelected()) {
			double w = ((Integer)jPVSpinWidth.getValue()).doubleValue();
			jPVSpinHeight.setValue(Math.max(50, Math.min(800, (int)(w * ratio))));
		}
	}
	
	/**
	 * Only the settings data and ratio are restored here; the controls keep showing their values
	 * until they are reloaded.
	 */
	public void resetSettingsToPrevious(){
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.setZo2magWidth(oldZo2magWidth);
		settingData.setZo2magHeight(oldZo2magHeight);
		settingData.setZo2interpolationType(oldZo2interpolationType);
		settingData.setZo2lineColor(oldZo2lineColor);
		settingData.setZo2lineWidth(oldZo2lineWidth);
		settingData.setZo2constrain(oldZo2constrain);
		settingData.setZo2roundShape(oldZo2roundShape);
		ratio = (double)oldZo2magHeight/oldZo2magWidth;
	}

	//Help subindex
	public String getHelpMap(){
		return "tools/lens.htm#pref";
	}
}
