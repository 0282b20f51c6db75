/*
 * Settings page for new notes: a color button, a line-width spinner and a check tree of the note
 * measures. The constructor builds the widgets, then the tree, then calls initialize(true), which
 * fills them from ProjectSettingsData and keeps a snapshot for resetSettingsToPrevious. Edits stay
 * in the widgets and only set the modified flag. applyChange writes them to the settings only when
 * the flag is set, then loadSettings refreshes the widgets and the tool bar through updateChanges.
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
import org.elrito.NoteView;
import org.elrito.Tools;
import org.elrito.TreeLayer;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ParentNode;

/**
 * Settings page of the notes: line width and color of new notes, and the measures shown for a
 * note.
 */
@SuppressWarnings("serial")
public class NoteSetting extends DefaultSettingPage {

	private ImageFrame imageFrame;
	/**
	 * One slot per entry of NoteView.measurList; slots whose index is in neither
	 * positionParameters nor basicParameters keep no node.
	 */
	private ParentNode[] checkPara = null;

	/** Values before preference modification */
	private int oldNote2lineWidth;
	private Color oldNote2lineColor;
	/**
	 * Taken once, when the page is built, and written back by resetSettingsToPrevious.
	 */
	private boolean[] oldNote2SelectMeasures;

	NoteSetting(ImageFrame imageFrame) {
		super();
		this.imageFrame = imageFrame;
		setTitle(Tools.NOTE.getTitle());
		try {
			// Sized to the full measure list; iniTree puts each node at its index in that list.
			checkPara = new ParentNode[NoteView.measurList.length];
			jbInit();
			// The tree must exist before initialize writes the stored selection into it.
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
		jLabelLineColor.setText("Default line color :");
		// The spinner starts at the stored width and runs from 1 to 8 in steps of 1.
		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getNote2lineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);

		this.add(jLabelLineColor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(jButtonLineColor, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		this.add(jLabelLineWidth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(jPVSpinLineWidth, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		// Weights of 1.0 give the tree all spare space, which keeps the rows above it at the top.
		this.add(tree, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));
	}

	@Override
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		if (afirst) {
			oldNote2lineWidth = settingData.getNote2lineWidth();
			oldNote2lineColor = settingData.getNote2lineColor();
			oldNote2SelectMeasures = settingData.getNote2SelectMeasures();
		}
		// The button's background color holds the chosen color; applyChange reads it back from
		// there.
		jButtonLineColor.setBackColor(settingData.getNote2lineColor());
		// The listener is detached so that loading the value does not mark the page modified.
		jPVSpinLineWidth.removeChangeListener(spinnerListener);
		jPVSpinLineWidth.setValue(settingData.getNote2lineWidth());
		jPVSpinLineWidth.addChangeListener(spinnerListener);

		// The leaves are set from the stored selection first; iniParent then works on the tree
		// from the root, so it must run after them.
		TreeLayer.iniTreeValue(checkPara, settingData, Tools.NOTE);
		TreeLayer.iniParent(tree.getRoot());
		tree.repaint();
	}

	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetNoteSettings();
		loadSettings();
	}

	@Override
	public void applyChange() {
		// An unmodified page writes nothing; loadSettings then refreshes the widgets and clears
		// the flag in updateChanges.
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setNote2lineColor(jButtonLineColor.getBackColor());
			settingData.setNote2lineWidth((Integer) jPVSpinLineWidth.getValue());
			// The values follow the order of checkPara, which is the order of measurList.
			settingData.setNote2SelectMeasures(TreeLayer.getTreeValue(checkPara));
			loadSettings();
		}
	}

	@Override
	protected void updateChanges() {
		setModified(false);
		// The tool bar reads the width and color when it prepares the next note to draw.
		imageFrame.getToolsBar().updateButtonAction();
	}

	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.setNote2lineColor(oldNote2lineColor);
		settingData.setNote2lineWidth(oldNote2lineWidth);
		settingData.setNote2SelectMeasures(oldNote2SelectMeasures);
	}

	public void iniTree() {
		String[] paras = NoteView.measurList;

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Visible Parameters");

		ParentNode position = new ParentNode("Position");
		for (int i = 0; i < NoteView.positionParameters.length; i++) {
			// For example, if positionParameters[i] is 2, the node labelled measurList[2] is
			// placed in checkPara[2].
			int posList = NoteView.positionParameters[i];
			final ParentNode two = new ParentNode(paras[posList]);
			// Stored at its index in measurList, so getTreeValue follows that order.
			checkPara[posList] = two;
			position.add(two);
		}
		root.add(position);

		ParentNode basic = new ParentNode("Basic");
		for (int i = 0; i < NoteView.basicParameters.length; i++) {
			int posList = NoteView.basicParameters[i];
			final ParentNode two = new ParentNode(paras[posList]);
			checkPara[posList] = two;
			basic.add(two);
		}
		root.add(basic);
		// With false, a node counts as a leaf when it has no children.
		DefaultTreeModel model = new DefaultTreeModel(root, false);
		tree.constructTree(model);
		// A checked or unchecked node marks this page modified.
		tree.addCheckedListener(this);
	}

	@Override
	public String getHelpMap() {
		return "tools/note.htm#pref";
	}

	/** PRIVATE ATTRIBUTES **********************************************/
	private JPVButton jButtonLineColor = new JPVButton();
	private JLabel jLabelLineWidth = new JLabel();
	private JLabel jLabelLineColor = new JLabel();
	private JSpinner jPVSpinLineWidth = new JSpinner();
	/**
	 * Kept as a field so that initialize can remove and add back this same listener.
	 */
	private ChangeListener spinnerListener = e1 -> setModified(true);
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TreeLayer tree = new TreeLayer();
}
