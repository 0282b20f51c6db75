/*
 * A settings page for the image frame's display options: main-image background color and
 * interpolation, plus drawing handle size, opacity, antialiasing and auto-move. The constructor
 * fills the interpolation list, builds the layout, loads the controls from the frame's
 * ProjectSettingsData and adds two sub-pages. Listeners on every control set the page's modified
 * flag. applyChange copies the control values back into the settings data only when that flag is
 * set. updateChanges pushes the stored settings to the drawing canvas, image canvas, zoom panel
 * and multiview. The values captured on the first initialize let resetSettingsToPrevious put the
 * settings data back.
 */
package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.ZoomView;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

public class DisplaySetting extends DefaultSettingPage { 

	static public final String pageName = "Display";	

	public DisplaySetting(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		setTitle(pageName);
		try {
			// The list must be filled before initialize, because initialize selects the stored
			// interpolation by index in this combo.
			InitializeCombobox.setList(jComboBoxInterpol, ZoomView.interpolation);
			jbInit();
			// Passing true snapshots the current settings into the fields below.
			initialize(true);
			addSubPage(new ThumbnailSetting(imageFrame));
			addSubPage(new MultiviewSetting(imageFrame));
		} 
		catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * These fields are written only when initialize runs with true, so they hold the values from
	 * when the page was built. resetSettingsToPrevious reads them.
	 */
	private int ollDis2handleSize;
	private Color oldDis2BackColor;
	private float ollDis2opacity;
	private boolean ollDis2antialiasing;
	private int ollDis2interpolation;
	private boolean ollDis2autoMove;

	private ImageFrame imageFrame;

	private Component component1;
	
	private JSpinner jSpinHandleWidth = new JSpinner();
	private JLabel jLabelHandleWidth = new JLabel();
	/**
	 * Returns null when the spinner uses an editor that is not a JSpinner.DefaultEditor, so
	 * callers must check for null.
	 */
	public JFormattedTextField getTextField(JSpinner spinner) {
		JComponent editor = spinner.getEditor();
		if (editor instanceof JSpinner.DefaultEditor) {
			return ((JSpinner.DefaultEditor)editor).getTextField();
		} else {
			return null;
		}
	}

	private ActionListener modifyTrigger = e -> setModified(true);
	private ChangeListener spinnerListener = e -> setModified(true);
	/**
	 * The title is refreshed on every step so the percentage follows the drag live. The modified
	 * flag waits until getValueIsAdjusting is false.
	 */
	private ChangeListener sliderListener = e-> {
			updateTransparencyValue();
			JSlider source = (JSlider)e.getSource();
			// Only mark as modified once the user releases the slider
			if (!source.getValueIsAdjusting()) {
				setModified(true);
			}
	};
	ItemListener itemListener = e -> {
			setModified(true);
	};
	private JSlider jSliderOpacity = new JSlider();

	private void jbInit() throws Exception {

		setLayout(borderLayout1);
		setOpaque(false);
		titledBorder1 = new TitledBorder("Drawings Opacity (%)");
		component1 = Box.createHorizontalStrut(8);
		jLabelHandleWidth.setText("Handle size (pixel) :");
		JMVUtils.setNumberModel(jSpinHandleWidth,imageFrame.getSettingsData().getDis2handleSize(),5,12,1);
		jSpinHandleWidth.addChangeListener(spinnerListener);		
		// This value is set before the listener is attached, so it does not mark the page
		// modified. initialize later replaces it with the stored opacity.
		jSliderOpacity.setValue(100);
		jSliderOpacity.setBorder(titledBorder1);
		JMVUtils.setPreferredWidth(jSliderOpacity,80);
		jSliderOpacity.addChangeListener(sliderListener);
		
		jCheckBoxAntilias.setOpaque(false);
		jCheckBoxAntilias.setText("Antialiasing for drawings and text");
		jCheckBoxAntilias.addActionListener(modifyTrigger);
		jPanelMainImage.setBorder(new TitledBorder(border1, "Main Image"));
		jPanelMainImage.setOpaque(false);
		jPanelMainImage.setLayout(gridBagLayout2);
		JMVUtils.formatColoredJPVButton(jButtonBckColor);
		jButtonBckColor.addActionListener(e -> {
				JMVUtils.jButtonColorClickAction((JPVButton)e.getSource());
				setModified(true);
		});
		jLabel3.setText("Background color :");
		jLabel4.setText("Interpolation :");
		jPanelDrawings.setBorder(new TitledBorder(border1, "Drawings"));
		jPanelDrawings.setOpaque(false);
		jPanelDrawings.setLayout(gridBagLayout3);
		jCheckBoxAutomove.setOpaque(false);
		jCheckBoxAutomove.setText("Move the image if drawing hitting a border");
		jCheckBoxAutomove.addActionListener(modifyTrigger);
		jPanelMainImage.add(jLabel3, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelMainImage.add(jButtonBckColor, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		jPanelMainImage.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 7, 0), 0, 0));
		add(jPanelDrawings, BorderLayout.CENTER);
		add(jPanelMainImage, BorderLayout.NORTH);
		// The weight of 1.0 gives this column all the spare width in the main-image panel.
		jPanelMainImage.add(jComboBoxInterpol, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 7, 5), 0, 0));
		jPanelDrawings.add(jLabelHandleWidth, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelDrawings.add(jCheckBoxAntilias, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanelDrawings.add(jSpinHandleWidth, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 0, 0));
		jPanelDrawings.add(jCheckBoxAutomove, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
	    jPanelDrawings.add(jSliderOpacity, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// This strut is the only cell with a vertical weight, so it takes the leftover height and
		// keeps rows 0 to 3 packed at the top.
		jPanelDrawings.add(component1, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * The change and item listeners are detached around each programmatic set, so loading values
	 * does not mark the page modified. The checkboxes need no detaching: their ActionListener does
	 * not fire on setSelected.
	 */
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		if (afirst) {
			ollDis2handleSize = settingData.getDis2handleSize();
			oldDis2BackColor = settingData.getDis2BackColor();
			ollDis2opacity =  settingData.getDis2opacity();
			ollDis2antialiasing = settingData.isDis2antialiasing();
			ollDis2interpolation = settingData.getDis2interpolation();
			ollDis2autoMove = settingData.isDis2autoMove();
		}

		jButtonBckColor.setBackColor(settingData.getDis2BackColor());
		jSpinHandleWidth.removeChangeListener(spinnerListener);
		jSpinHandleWidth.setValue(settingData.getDis2handleSize());
		jSpinHandleWidth.addChangeListener(spinnerListener);
		jSliderOpacity.removeChangeListener(sliderListener);
		// Opacity is stored as a fraction and shown as a whole percent, truncated by the cast:
		// 0.755 gives 75.
		jSliderOpacity.setValue((int)(settingData.getDis2opacity()*100.0f));
		updateTransparencyValue();
		jSliderOpacity.addChangeListener(sliderListener);
		jCheckBoxAntilias.setSelected(settingData.isDis2antialiasing());
		jComboBoxInterpol.removeItemListener(itemListener);
		// The stored interpolation value is used directly as a list index. It must be within the
		// size of ZoomView.interpolation.
		jComboBoxInterpol.setSelectedIndex(settingData.getDis2interpolation());
		jComboBoxInterpol.addItemListener(itemListener);
		jCheckBoxAutomove.setSelected(settingData.isDis2autoMove());
	}
	
	public void updateTransparencyValue() {
		// This replaces the border's initial "(%)" title. The repaint is needed because changing a
		// TitledBorder's title does not redraw the slider.
		titledBorder1.setTitle("Drawings Opacity : "+jSliderOpacity.getValue()+"% ");
		jSliderOpacity.repaint();
	}
	
	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetDisplaySettings();
		loadSettings();

	}
	@Override
	public void applyChange() {
		// With no edits, nothing is written and loadSettings is not called.
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setDis2BackColor(jButtonBckColor.getBackColor());
			// The cast relies on the number model built in jbInit holding Integer values.
			int handleSize = (Integer)jSpinHandleWidth.getValue();
			settingData.setDis2handleSize(handleSize);
			// The handle display size always follows the chosen handle size.
			settingData.setDis2handleDisplaySize(handleSize);
			// Example: a slider value of 40 is stored as 0.4f.
			settingData.setDis2opacity(jSliderOpacity.getValue()/100.0f);
			settingData.setDis2antialiasing(jCheckBoxAntilias.isSelected());
			settingData.setDis2interpolation(jComboBoxInterpol.getSelectedIndex());
			settingData.setDis2autoMove(jCheckBoxAutomove.isSelected());
			loadSettings();
		}
	}
	
	@Override
	protected void updateChanges() {
		// This reads the settings data, not the controls, so applyChange must store the values
		// first for new ones to take effect.
		setModified(false);
		imageFrame.getDrawObject().getCanvas().setAlpha(imageFrame.getSettingsData().getDis2opacity());
		imageFrame.getDrawObject().getCanvas().setAntialiasing(imageFrame.getSettingsData().isDis2antialiasing());
		imageFrame.getImageCanvas().setZoomType(imageFrame.getSettingsData().getDis2interpolation());
		imageFrame.updateMainPanelBackgroundColor();
		imageFrame.getZoomOptionPanel().updateSettingsOptions();
		imageFrame.getMultiView().updateSettingsOptions();
	}

	/**
	 * Only the settings data is restored. The controls and the canvases are left as they are until
	 * they are reloaded.
	 */
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.setDis2BackColor(oldDis2BackColor);
		settingData.setDis2handleSize(ollDis2handleSize);
		settingData.setDis2handleDisplaySize(ollDis2handleSize);
		settingData.setDis2opacity(ollDis2opacity);
		settingData.setDis2antialiasing(ollDis2antialiasing);
		settingData.setDis2interpolation(ollDis2interpolation);
		settingData.setDis2autoMove(ollDis2autoMove);
	}

	@Override
	public String getHelpMap() {
		return "tools/display.htm#pref";
	}	

	/**
	 * Field initializers run before the constructor body whatever their position, so these
	 * components exist when jbInit uses them. titledBorder1 stays null until jbInit creates it.
	 */
	private TitledBorder titledBorder1;
	private JCheckBox jCheckBoxAntilias = new JCheckBox();
	private JPanel jPanelMainImage = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JPVButton jButtonBckColor = new JPVButton();
	private JLabel jLabel3 = new JLabel();
	private JLabel jLabel4 = new JLabel();
	private JComboBox jComboBoxInterpol = new JComboBox<>();
	private JPanel jPanelDrawings = new JPanel();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private BorderLayout borderLayout1 = new BorderLayout();
	private Border border1 = BorderFactory.createLineBorder(Color.black,1);
	private JCheckBox jCheckBoxAutomove = new JCheckBox();
}
