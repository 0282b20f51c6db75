package org.elrito.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.TreeLayer;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ParentNode;

/**
 * Settings page of the object extraction: line width and filling of the objects, and the
 * measures shown for an object. Its title is the tool's title, the page that the Options button
 * of the tool opens.
 */
@SuppressWarnings("serial")
public class ObjectExtractSetting extends DefaultSettingPage {

	private ImageFrame imageFrame;
	/**
	 * One node per entry of MeasureInfos.measure, at the same index; measures placed in no
	 * category stay null.
	 */
	private ParentNode[] checkPara = null;

	/** Values before preference modification */
	private int oldObj2lineWidth;
	private boolean oldObj2filled;
	private boolean[] oldObj2SelectMeasures;

	/**
	 * Builds the widgets, then the measure tree, then loads the stored values into both.
	 */
	ObjectExtractSetting(ImageFrame imageFrame) {
		super();
		this.imageFrame = imageFrame;
		setTitle(Tools.OBJECTEXTRACT.getTitle());
		try {
			// Sized to the full measure list; iniTree puts each node at its index in that list.
			checkPara = new ParentNode[MeasureInfos.measure.length];
			jbInit();
			// The tree must exist before initialize writes the stored selection into it.
			iniTree();
			initialize(true);
		} catch (Exception e) {
			// A failure while building is only printed; the page keeps whatever was built before
			// it.
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		this.setOpaque(false);
		jLabelLineWidth.setText("Line width :");
		// The spinner allows widths from 1 to 8 in steps of 1, starting at the stored width.
		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getObj2lineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		jCheckBoxFilled.setOpaque(false);
		jCheckBoxFilled.setText("Fill objects");
		jCheckBoxFilled.addActionListener(modifyTrigger);
		// The list of object measures is long, so the tree scrolls.
		jScrollPaneTree.setViewportView(tree);

		this.add(jLabelLineWidth, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(jPVSpinLineWidth, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		this.add(jCheckBoxFilled, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 6, 0, 2), 0, 0));
		// Only the tree row has a weight, so the scroll pane takes all the extra space when the
		// dialog grows.
		this.add(jScrollPaneTree, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));
	}

	@Override
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		if (afirst) {
			// Only the first call keeps the snapshot, so resetSettingsToPrevious returns to the
			// values the page was opened with.
			oldObj2lineWidth = settingData.getObj2lineWidth();
			oldObj2filled = settingData.isObj2filled();
			oldObj2SelectMeasures = settingData.getObj2SelectMeasures();
		}
		// The listener is detached so that loading the value does not mark the page modified;
		// setSelected fires no ActionListener.
		jPVSpinLineWidth.removeChangeListener(spinnerListener);
		jPVSpinLineWidth.setValue(settingData.getObj2lineWidth());
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		jCheckBoxFilled.setSelected(settingData.isObj2filled());

		// Run on every load, not only the first, so Reset and Apply also show the stored selection
		// in the tree.
		TreeLayer.iniTreeValue(checkPara, settingData, Tools.OBJECTEXTRACT);
		TreeLayer.iniParent(tree.getRoot());
		tree.repaint();
	}

	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Defaults go straight into the settings; loadSettings then shows them and updates the
		// object layer without Apply.
		settingData.resetObjectSettings();
		loadSettings();
	}

	@Override
	public void applyChange() {
		// Without a change nothing is written and the object layer keeps its width and filling.
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setObj2lineWidth((Integer) jPVSpinLineWidth.getValue());
			settingData.setObj2filled(jCheckBoxFilled.isSelected());
			settingData.setObj2SelectMeasures(TreeLayer.getTreeValue(checkPara));
			// Rereads the stored values into the widgets and the tree, then clears the flag and
			// updates the object layer.
			loadSettings();
		}
	}

	@Override
	protected void updateChanges() {
		setModified(false);
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// The object layer took its width and filling from the settings when it was built.
		ObjectLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
		// Runs on every load, so after Reset or Apply the layer follows the stored width as well.
		layer.setLineThickness(settingData.getObj2lineWidth());
		// setFilled repaints the drawings.
		layer.setFilled(settingData.isObj2filled());
	}

	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the settings get the snapshot back; the widgets, the tree and the object layer are
		// not refreshed here.
		settingData.setObj2lineWidth(oldObj2lineWidth);
		settingData.setObj2filled(oldObj2filled);
		settingData.setObj2SelectMeasures(oldObj2SelectMeasures);
	}

	/**
	 * Builds the measure tree with four categories; each leaf is named by its entry in
	 * MeasureInfos.measure.
	 */
	public void iniTree() {
		String[] paras = MeasureInfos.measure;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Visible Parameters");
		root.add(addNodes("Position", MeasureInfos.positionParameters, paras));
		root.add(addNodes("Basic", MeasureInfos.basicParameters, paras));
		root.add(addNodes("Moments", MeasureInfos.momentsParameters, paras));
		// The category shown as Ratio lists MeasureInfos.moreParameters.
		root.add(addNodes("Ratio", MeasureInfos.moreParameters, paras));
		DefaultTreeModel model = new DefaultTreeModel(root, false);
		tree.constructTree(model);
		// A checked or unchecked node marks this page modified.
		tree.addCheckedListener(this);
	}

	/**
	 * A category node with one node per measure; each is stored at its index in the measure
	 * list, so getTreeValue follows that order.
	 */
	private ParentNode addNodes(String name, int[] parameters, String[] paras) {
		ParentNode parent = new ParentNode(name);
		// Each index must be below MeasureInfos.measure.length, which is the size of checkPara.
		for (int posList : parameters) {
			final ParentNode two = new ParentNode(paras[posList]);
			// A measure listed in two categories keeps only its last node here, so getTreeValue
			// reads only that one.
			checkPara[posList] = two;
			parent.add(two);
		}
		return parent;
	}

	@Override
	public String getHelpMap() {
		return "tools/object_extraction.htm#pref";
	}

	/** PRIVATE ATTRIBUTES **********************************************/
	private JLabel jLabelLineWidth = new JLabel();
	private JSpinner jPVSpinLineWidth = new JSpinner();
	private JCheckBox jCheckBoxFilled = new JCheckBox();
	private JScrollPane jScrollPaneTree = new JScrollPane();
	private ActionListener modifyTrigger = e1 -> setModified(true);
	/**
	 * Kept in a field so initialize can remove and add back this same instance around setValue.
	 */
	private ChangeListener spinnerListener = e1 -> setModified(true);
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Though declared last, these fields are set before the constructor body runs, so jbInit finds
	 * them built.
	 */
	private TreeLayer tree = new TreeLayer();
}
