/*
 * Preference page for point counting: it shows the stored grid type, point size, border line
 * width, fill flag, two pointer colors and point limit from the frame's ProjectSettingsData, and
 * writes them back. The constructor builds the widgets in jbInit, then initialize(true) snapshots
 * the current values so resetSettingsToPrevious can restore them later. Every widget listener only
 * raises the modified flag. applyChange copies widget values into the settings data only when that
 * flag is set, then calls loadSettings. updateChanges clears the flag and pushes line width, fill
 * and pointer type to the frame's point-count layer and image canvas.
 */
package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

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
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.data.PointcountLayer;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

@SuppressWarnings("serial")
public class PointCountSetting extends DefaultSettingPage {
	
    /**
     * Source of the ProjectSettingsData that every method reads or writes, and of the canvas and
     * layer that updateChanges refreshes.
     */
    private ImageFrame imageFrame;
    /**
     * The old* fields hold the values captured by initialize(true) when the page is built;
     * resetSettingsToPrevious writes them back into the settings data.
     */
    private int oldPt2gridType;
    private boolean oldPt2filled;
    private int oldPt2fixWidth;
    private int oldPt2borderLineWidth;
    private boolean oldPt2limitPoint;
    private int oldPt2limitCount;
    private Color oldPt2PointerColor1;
    private Color oldPt2PointerColor2;
    private JLabel jLabelLineWidth = new JLabel();
    private JSpinner jPVSpinLineWidth = new JSpinner();
    /**
     * The three listeners are kept in fields so initialize can remove and re-add the same
     * instances around programmatic value changes; each one only marks the page modified.
     */
    private ActionListener modifyTrigger  = e -> setModified(true);
    private ChangeListener spinnerListener = e -> setModified(true);
	private ItemListener itemListener = e -> setModified(true);
	Border border1;
	private Component component1;
    private JCheckBox jCheckBoxFilled = new JCheckBox();
    private JLabel jLabelPointSize = new JLabel();
    private JSpinner jPVSpinFixWidth = new JSpinner();
    private JComboBox jComboBoxGridType = new JComboBox();
    private JLabel jLabelGridtype = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jLabelPointer = new JLabel();
    private JLabel jLabelLimit = new JLabel();
    private JSpinner jPVSpinLimit = new JSpinner();
    private JLabel jLabel1 = new JLabel();
    private JPVButton jPVButton1 = new JPVButton();
    private JPVButton jPVButton2 = new JPVButton();

	/**
	 * Constructor.
	 * @param imageFrame The associated image window
	 */
    public PointCountSetting(ImageFrame imageFrame) {
    	this.imageFrame = imageFrame;
    	setTitle(Tools.POINTCOUNT.getTitle());
        // The combo must be filled before initialize runs, because initialize uses the stored grid
        // type as an index, and JComboBox.setSelectedIndex throws IllegalArgumentException for an
        // index outside its item list.
        InitializeCombobox.setList(jComboBoxGridType, Grid.Type.values());
        try {
            jbInit();
            initialize(true);
        }
        catch (Exception e) {
            // A failure in jbInit or initialize is only printed; the constructor still returns,
            // possibly without the layout or the snapshot.
            e.printStackTrace();
        }
    }

	private void jbInit() throws Exception {
		border1 = BorderFactory.createLineBorder(Color.black,1);
		component1 = Box.createHorizontalStrut(8);
		this.setLayout(gridBagLayout1);
	    this.setOpaque(false);
		jLabelLineWidth.setOpaque(false);
		jLabelLineWidth.setRequestFocusEnabled(true);
		jLabelLineWidth.setText("Line width :");
		// Each spinner is seeded with the stored value, and the other arguments give its range and
		// step: line width 1 to 8 and point size 1 to 25, both in steps of 1.
		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getPt2borderLineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		JMVUtils.setNumberModel(jPVSpinFixWidth, imageFrame.getSettingsData().getPt2fixWidth(), 1, 25, 1);
		jPVSpinFixWidth.addChangeListener(spinnerListener);

		jCheckBoxFilled.setOpaque(false);
		jCheckBoxFilled.setText("Fill point");
		jCheckBoxFilled.addActionListener(modifyTrigger);

		jLabelPointSize.setText("Point size (pixel) :");
		jLabelGridtype.setText("Default grid type :");
		jLabelLimit.setOpaque(false);
		jLabelLimit.setText("Default point limit :");
		// The limit spinner starts at 10, moves in steps of 10 and is bounded only by
		// Integer.MAX_VALUE; its preferred width is set to 70.
		JMVUtils.setNumberModel(jPVSpinLimit, imageFrame.getSettingsData().getPt2limitCount(), 10, Integer.MAX_VALUE, 10);
		JMVUtils.setPreferredWidth(jPVSpinLimit, 70);
		jPVSpinLimit.addChangeListener(spinnerListener);
		jLabelPointer.setText("Pointer color 1 :");
		jLabel1.setText("Pointer color 2 :");
		JMVUtils.formatColoredJPVButton(jPVButton1);
		// One handler serves both color buttons: it acts on the event source, so only the clicked
		// button is recolored, and then it marks the page modified.
		ActionListener action = e -> {
				JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
				setModified(true);
		};
		jPVButton1.addActionListener(action);
		JMVUtils.formatColoredJPVButton(jPVButton2);
		jPVButton2.addActionListener(action);
		// Rows from the top are grid type (0), point size (1), line width (2), fill box (3), color
		// 1 (4), color 2 (5) and point limit (6). Labels sit in column 0, controls mostly in
		// column 2, and the line-width spinner spans columns 1 and 2.
		add(jLabelLineWidth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jLabelPointSize, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVSpinLineWidth, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		add(jCheckBoxFilled, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 6, 0, 0), 0, 0));
		add(jPVSpinFixWidth, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0,2), 0, 0));
		// This strut is the only cell on the page with non-zero weights, so it takes all spare
		// space at column 3, row 7 and the other cells stay packed toward the top-left.
		add(component1, new GridBagConstraints(3, 7, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jLabelPointer, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jLabelGridtype, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jComboBoxGridType, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0,2), 0, 0));
		add(jPVSpinLimit, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
			    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		add(jLabelLimit, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jLabel1, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVButton2, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		add(jPVButton1, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	}	

	@Override
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the first call, from the constructor, takes the snapshot; later calls just refresh
		// the widgets.
		if (afirst) {
			oldPt2borderLineWidth = settingData.getPt2borderLineWidth();
			oldPt2filled = settingData.isPt2filled();
			oldPt2fixWidth = settingData.getPt2fixWidth();
			oldPt2gridType = settingData.getPt2gridType();
			oldPt2limitPoint = settingData.isPt2limitPoint();
			oldPt2limitCount = settingData.getPt2limitCount();
			oldPt2PointerColor1 = settingData.getPt2pointerColor1();
			oldPt2PointerColor2 = settingData.getPt2pointerColor2();
		}
		// The listener is detached while the value is set in code, because setSelectedIndex fires
		// an item event that would otherwise mark the page modified on every reload.
		jComboBoxGridType.removeItemListener(itemListener);
		jComboBoxGridType.setSelectedIndex(settingData.getPt2gridType());
		jComboBoxGridType.addItemListener(itemListener);
		
		// JSpinner.setValue fires a change event when the value differs, so each spinner is
		// detached while it is set in code.
		jPVSpinFixWidth.removeChangeListener(spinnerListener);
		jPVSpinFixWidth.setValue(settingData.getPt2fixWidth());
		jPVSpinFixWidth.addChangeListener(spinnerListener);
		
		jPVSpinLineWidth.removeChangeListener(spinnerListener);
		jPVSpinLineWidth.setValue(settingData.getPt2borderLineWidth());
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		
		// No detaching is needed here: setSelected fires no ActionEvent, and modifyTrigger is an
		// ActionListener.
		jCheckBoxFilled.setSelected(settingData.isPt2filled());
		
		jPVSpinLimit.removeChangeListener(spinnerListener);
		jPVSpinLimit.setValue(settingData.getPt2limitCount());
		jPVSpinLimit.addChangeListener(spinnerListener);
		
		jPVButton1.setBackColor(settingData.getPt2pointerColor1());
		jPVButton2.setBackColor(settingData.getPt2pointerColor2());
	}
	
	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Defaults are written into the settings data first, and loadSettings then refreshes the
		// page from them.
		settingData.resetPointCountingSettings();
		loadSettings();
	}
	
	@Override
	public void applyChange() {
		// Nothing is written unless a widget changed since the flag was last cleared.
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			
			// The casts assume each spinner model holds Integer values. The grid type is stored as
			// the combo's selected index, the same index that initialize later selects.
			settingData.setPt2fixWidth((Integer) jPVSpinFixWidth.getValue());
			settingData.setPt2borderLineWidth((Integer) jPVSpinLineWidth.getValue());
			settingData.setPt2filled(jCheckBoxFilled.isSelected());
			settingData.setPt2gridType(jComboBoxGridType.getSelectedIndex());
			settingData.setPt2limitCount((Integer) jPVSpinLimit.getValue());
			settingData.setPt2pointerColor1(jPVButton1.getBackColor());
			settingData.setPt2pointerColor2(jPVButton2.getBackColor());
			loadSettings();
		}
	}
	
	@Override
	protected void updateChanges() {
		setModified(false);
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		PointcountLayer layer = imageFrame.getDrawObject().getCanvas().getPointCountLayer();
		// The point-count layer may be absent; in that case only the canvas pointer type is
		// refreshed.
		if (layer != null) {
			layer.setLineThickness(settingData.getPt2borderLineWidth());
			layer.updateShapeOnDrawing();
			layer.setFilled(settingData.isPt2filled());
		}
		imageFrame.getImageCanvas().updatePointerType();
	}
	
	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the settings data is restored; this method neither touches the widgets nor calls
		// loadSettings.
		settingData.setPt2fixWidth(oldPt2fixWidth);
		settingData.setPt2borderLineWidth(oldPt2borderLineWidth);
		settingData.setPt2filled(oldPt2filled);
		settingData.setPt2gridType(oldPt2gridType);
		// The point-limit flag has no widget on this page, but its snapshot is restored along with
		// the other values.
		settingData.setPt2limitPoint(oldPt2limitPoint);
		settingData.setPt2limitCount(oldPt2limitCount);
		settingData.setPt2pointerColor1(oldPt2PointerColor1);
		settingData.setPt2pointerColor2(oldPt2PointerColor2);
	}
	
    @Override
    public String getHelpMap() {
        return "tools/point_counting.htm#pref";
    }
	
}
