/*
 * Preferences page for two-dimensional measurement drawings: a color button, a line width spinner,
 * a default fill checkbox and a checkable tree of visible parameters, all backed by the
 * ImageFrame's ProjectSettingsData. The constructor allocates checkPara, builds the widgets and
 * the tree, then calls initialize(true), which fills the controls and snapshots the original
 * values for resetSettingsToPrevious. Any edit sets the modified flag. applyChange copies the
 * controls into the settings data only when that flag is set, and updateChanges just clears it.
 */
package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.TreeLayer;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.measure.Measure2DAnalyse;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ParentNode;

public class Measure2DSetting extends DefaultSettingPage {

	private ImageFrame imageFrame;

	private int OldMeas2D2lineWidth;
	private Color OldMeas2D2lineColor;
	private boolean OldMeas2D2filled;
	private boolean[] OldMeas2D2SelectMeasures;

	Measure2DSetting(ImageFrame imageFrame) {
		super();
		this.imageFrame = imageFrame;
		setTitle(Tools.MEASURE2D.getTitle());
		// Any exception while building is printed, and the page stays partly built.
		try {
			// This runs after the field initializer that sets checkPara to null, so the array
			// survives. It must exist before iniTree fills it.
			checkPara = new ParentNode[Measure2DAnalyse.measurList.length];
			jbInit();
			iniTree();
			initialize(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		this.setOpaque(false);

		JMVUtils.formatColoredJPVButton(jButtonLineColor);
		jButtonLineColor.addActionListener(e -> {
			JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
			setModified(true);
		});

		jLabelLineWidth.setText("Default line width :");
		jLabelLineColor.setText("Default color :");

		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getMeas2D2lineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);

		jCheckBoxFilled.setOpaque(false);
		jCheckBoxFilled.setText("Fill drawing (by default)");
		// The checkbox reports changes through an ActionListener, which fires only on user clicks.
		jCheckBoxFilled.addActionListener(modifyTrigger);

		// The width label spans columns 0–1 so that the spinner sits in column 2, while the color
		// button spans columns 1–2 in row 0.
		this.add(jLabelLineWidth, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(jPVSpinLineWidth, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));

		this.add(jCheckBoxFilled, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 6, 0, 2), 0, 0));

		// The tree has the only non-zero weights and fills both ways, so it takes all spare space
		// below the controls.
		this.add(tree, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));

		this.add(jLabelLineColor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		this.add(jButtonLineColor, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
	}

	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the first call captures the originals, so later reloads keep the values that
		// resetSettingsToPrevious restores.
		if (afirst) {
			this.OldMeas2D2lineWidth = settingData.getMeas2D2lineWidth();
			this.OldMeas2D2lineColor = settingData.getMeas2D2lineColor();
			this.OldMeas2D2filled = settingData.isMeas2D2filled();
			this.OldMeas2D2SelectMeasures = settingData.getMeas2D2SelectMeasures();
		}
		jButtonLineColor.setBackColor(settingData.getMeas2D2lineColor());
		// The listener is detached so that loading the stored width does not mark the page
		// modified.
		jPVSpinLineWidth.removeChangeListener(spinnerListener);
		jPVSpinLineWidth.setValue(settingData.getMeas2D2lineWidth());
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		// setSelected fires no ActionEvent, so modifyTrigger needs no detaching here.
		jCheckBoxFilled.setSelected(settingData.isMeas2D2filled());

		// Leaf check states come from the settings, then the parent group states are derived from
		// their children.
		TreeLayer.iniTreeValue(checkPara, settingData, Tools.MEASURE2D);
		TreeLayer.iniParent(tree.getRoot());
		tree.repaint();
	}

	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetMeasure2DSettings();
		loadSettings();
	}

	/**
	 * Execute when "OK" to confirm the setting changes
	 */
	public void applyChange() {
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setMeas2D2lineColor(jButtonLineColor.getBackColor());
			// The cast relies on the Integer number model installed in jbInit.
			settingData.setMeas2D2lineWidth((Integer) jPVSpinLineWidth.getValue());
			settingData.setMeas2D2filled(jCheckBoxFilled.isSelected());
			settingData.setMeas2D2SelectMeasures(TreeLayer.getTreeValue(checkPara));
			loadSettings();
		}
	}

	/**
	 * Execute when "Apply" to active the setting changes
	 */
	protected void updateChanges() {
		setModified(false);
	}

	/**
	 * Restores all four snapshot values in the settings data; the controls are not refreshed here.
	 */
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.setMeas2D2lineColor(this.OldMeas2D2lineColor);
		settingData.setMeas2D2lineWidth(this.OldMeas2D2lineWidth);
		settingData.setMeas2D2filled(this.OldMeas2D2filled);
		settingData.setMeas2D2SelectMeasures(this.OldMeas2D2SelectMeasures);
	}

	/**
	 * Creates the "Position" and "Basic" groups from Measure2DAnalyse's index arrays. Each leaf is
	 * stored in checkPara at its measurList index, which is the index iniTreeValue and
	 * getTreeValue use. An index never listed leaves its slot null.
	 */
	public void iniTree() {
		String[] paras = Measure2DAnalyse.measurList;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Visible Parameters");

		ParentNode position = new ParentNode("Position");
		for (int i = 0; i < Measure2DAnalyse.positionParameters.length; i++) {
			int posList = Measure2DAnalyse.positionParameters[i];
			final ParentNode two = new ParentNode(paras[posList]);
			checkPara[posList] = two;
			position.add(two);
		}
		root.add(position);

		ParentNode basic = new ParentNode("Basic");
		for (int i = 0; i < Measure2DAnalyse.basicParameters.length; i++) {
			int posList = Measure2DAnalyse.basicParameters[i];
			final ParentNode two = new ParentNode(paras[posList]);
			checkPara[posList] = two;
			basic.add(two);
		}
		root.add(basic);
		DefaultTreeModel model = new DefaultTreeModel(root, false);
		tree.constructTree(model);
		// Registers this page for check events from the tree.
		tree.addCheckedListener(this);
	}

	@Override
	public String getHelpMap() {
		return "tools/measure2d.htm#pref";
	}

	/** PRIVATE ATTRIBUTES *********************************************/
	private JPVButton jButtonLineColor = new JPVButton();

	private JLabel jLabelLineWidth = new JLabel();
	private JLabel jLabelLineColor = new JLabel();

	private JSpinner jPVSpinLineWidth = new JSpinner();

	private ActionListener modifyTrigger = e1 -> setModified(true);

	private ChangeListener spinnerListener = e1 -> setModified(true);

	private ParentNode[] checkPara = null;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JCheckBox jCheckBoxFilled = new JCheckBox();

	private TreeLayer tree = new TreeLayer();
}
