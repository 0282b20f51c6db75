/*
 * Preferences page for one-dimensional measurement drawings: a line color button, a line width
 * spinner and a checkable tree of visible parameters, all backed by the ImageFrame's
 * ProjectSettingsData. The constructor sizes checkPara to the measurement list, builds the widgets
 * and the tree, then calls initialize(true) to snapshot the current values for
 * resetSettingsToPrevious. Editing any control sets the modified flag. applyChange copies the
 * widgets into the settings data only when that flag is set, and updateChanges just clears it.
 */
package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.TreeLayer;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.measure.Measure1DAnalyse;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ParentNode;

public class Measure1DSetting extends DefaultSettingPage {

	private ImageFrame imageFrame;
	/**
	 * Indexed like Measure1DAnalyse.measurList and filled by iniTree. Indices listed in neither
	 * positionParameters nor basicParameters stay null.
	 */
	private ParentNode[] checkPara = null;

	private int oldMeas1D2lineWidth;
	private Color oldMeas1D2lineColor;
	private boolean[] OldMeas1D2SelectMeasures;

	Measure1DSetting(ImageFrame imageFrame) {
		super();
		this.imageFrame = imageFrame;
		setTitle(Tools.MEASURE1D.getTitle());
		// Any exception while building is printed, and the page stays partly built.
		try {
			// Must be allocated before iniTree stores nodes into it.
			checkPara = new ParentNode[Measure1DAnalyse.measurList.length];
			jbInit();
			iniTree();
			initialize(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		JMVUtils.formatColoredJPVButton(jButtonLineColor);

		// Each color click marks the page modified, whether or not the color actually changed.
		jButtonLineColor.addActionListener(e -> {
			JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
			setModified(true);
		});

		jLabelLineWidth.setText("Default line width :");
		jLabelLineColor.setText("Default line color :");

		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getMeas1D2lineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		this.setOpaque(false);

		this.add(jLabelLineWidth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		this.add(jPVSpinLineWidth, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));

		this.add(tree, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));

		this.add(jLabelLineColor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		this.add(jButtonLineColor, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
	}

	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the first call takes the snapshot, so later reloads do not overwrite the values
		// that resetSettingsToPrevious restores.
		if (afirst) {
			this.oldMeas1D2lineWidth = settingData.getMeas1D2lineWidth();
			this.oldMeas1D2lineColor = settingData.getMeas1D2lineColor();
			this.OldMeas1D2SelectMeasures = settingData.getMeas1D2SelectMeasures();
		}
		jButtonLineColor.setBackColor(settingData.getMeas1D2lineColor());
		// The listener is detached so that loading the stored width does not mark the page
		// modified.
		jPVSpinLineWidth.removeChangeListener(spinnerListener);
		jPVSpinLineWidth.setValue(settingData.getMeas1D2lineWidth());
		jPVSpinLineWidth.addChangeListener(spinnerListener);

		// Sets leaf check states from the settings first, then derives the parent group states
		// from their children.
		TreeLayer.iniTreeValue(checkPara, settingData, Tools.MEASURE1D);
		TreeLayer.iniParent(tree.getRoot());
		tree.repaint();
	}

	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetMeasure1DSettings();
		loadSettings();
	}

	/**
	 * Execute when "OK" to confirm the setting changes
	 */
	public void applyChange() {
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setMeas1D2lineColor(jButtonLineColor.getBackColor());
			// The cast relies on the spinner holding an Integer number model set up in jbInit.
			settingData.setMeas1D2lineWidth((Integer) jPVSpinLineWidth.getValue());
			settingData.setMeas1D2SelectMeasures(TreeLayer.getTreeValue(checkPara));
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
	 * Writes the snapshot back into the settings data only; the widgets keep showing whatever they
	 * held.
	 */
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.setMeas1D2lineColor(this.oldMeas1D2lineColor);
		settingData.setMeas1D2lineWidth(this.oldMeas1D2lineWidth);
		settingData.setMeas1D2SelectMeasures(this.OldMeas1D2SelectMeasures);
	}

	/**
	 * Builds a root with "Position" and "Basic" groups. Each leaf is stored in checkPara at its
	 * measurList index so that iniTreeValue and getTreeValue can map states by index. For example,
	 * an index 3 in basicParameters puts the leaf for measurList[3] into checkPara[3] under Basic.
	 */
	public void iniTree() {
		String[] paras = Measure1DAnalyse.measurList;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Visible Parameters");

		ParentNode position = new ParentNode("Position");
		for (int i = 0; i < Measure1DAnalyse.positionParameters.length; i++) {
			int posList = Measure1DAnalyse.positionParameters[i];
			final ParentNode two = new ParentNode(paras[posList]);
			checkPara[posList] = two;
			position.add(two);
		}
		root.add(position);

		ParentNode basic = new ParentNode("Basic");
		for (int i = 0; i < Measure1DAnalyse.basicParameters.length; i++) {
			int posList = Measure1DAnalyse.basicParameters[i];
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
		return "tools/measure1d.htm#pref";
	}

	/** PRIVATE ATTRIBUTES **********************************************/
	private JPVButton jButtonLineColor = new JPVButton();
	private JLabel jLabelLineWidth = new JLabel();

	private JLabel jLabelLineColor = new JLabel();
	private JSpinner jPVSpinLineWidth = new JSpinner();
	private ChangeListener spinnerListener = e1 -> setModified(true);

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TreeLayer tree = new TreeLayer();
}
