package org.elrito;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.elrito.config.DefaultSettingPage;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.ui.ParentNode;

/**
 * A tree of check boxes: each ParentNode shows its text with its check state (the layers and
 * classes of the Display tab, the parameters of the settings pages). The root is not shown.
 * <p>
 * A parent is checked while one of its children at least is checked.
 */
public class TreeLayer extends JTree {

	private final List<DefaultSettingPage> checkedListeners = new ArrayList<>();

	public TreeLayer() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		setRootVisible(false);
		// With the root hidden, the handles are what let top-level nodes be expanded.
		setShowsRootHandles(true);
		setCellRenderer(new CheckBoxNodeRenderer());
	}

	public void constructTree(DefaultTreeModel model) {
		// The root of the new model stays hidden, because setRootVisible(false) belongs to the
		// tree.
		setModel(model);
	}

	public DefaultMutableTreeNode getRoot() {
		return (DefaultMutableTreeNode) getModel().getRoot();
	}

	/**
	 * Shows again a node whose check state or children changed; an expanded node stays
	 * expanded.
	 */
	public void upadateNode(ParentNode node) {
		TreePath path = new TreePath(node.getPath());
		// nodeStructureChanged collapses the node, so its expansion is saved before and restored
		// after.
		boolean expanded = isExpanded(path);
		((DefaultTreeModel) getModel()).nodeStructureChanged(node);
		if (expanded) {
			expandPath(path);
		}
		repaint();
	}

	/**
	 * From then on, a click on a node checks or unchecks it (with its children, and its parents
	 * follow), and the settings page is marked modified.
	 */
	public void addCheckedListener(DefaultSettingPage page) {
		// A single mouse listener serves every page. It is added with the first page only, so one
		// click marks each registered page modified exactly once.
		if (checkedListeners.isEmpty()) {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					TreePath path = getPathForLocation(e.getX(), e.getY());
					// A click off any node, or on a node that is not a ParentNode, changes
					// nothing.
					if (path != null && path.getLastPathComponent() instanceof ParentNode) {
						ParentNode node = (ParentNode) path.getLastPathComponent();
						node.setSelected(!node.isSelected());
						// Children take the node's new state first, then parents are recomputed
						// from their children. Reversing this would make the parents read stale
						// children.
						fireToChildren(node.children(), node.isSelected());
						fireParentChecked(node);
						upadateNode(node);
						for (DefaultSettingPage listener : checkedListeners) {
							listener.setModified(true);
						}
					}
				}
			});
		}
		checkedListeners.add(page);
	}

	/**
	 * Checks the nodes of the parameters from the settings of a tool.
	 *
	 * @param checkPara the node of each parameter at its index, null where the tree has none
	 */
	public static void iniTreeValue(ParentNode[] checkPara, ProjectSettingsData settingsData, Tools tool) {
		boolean[] values;
		// Every tool other than MEASURE1D, MEASURE2D and NOTE uses the object-measure settings.
		if (tool == Tools.MEASURE1D) {
			values = settingsData.getMeas1D2SelectMeasures();
		} else if (tool == Tools.MEASURE2D) {
			values = settingsData.getMeas2D2SelectMeasures();
		} else if (tool == Tools.NOTE) {
			values = settingsData.getNote2SelectMeasures();
		} else {
			values = settingsData.getObj2SelectMeasures();
		}
		// Only indices both arrays have are set. Extra nodes keep their state; extra values are
		// ignored.
		for (int i = 0; i < checkPara.length && i < values.length; i++) {
			if (checkPara[i] != null) {
				checkPara[i].setSelected(values[i]);
			}
		}
	}

	/**
	 * The check state of each parameter, false where the tree has no node.
	 */
	public static boolean[] getTreeValue(ParentNode[] checkPara) {
		boolean[] values = new boolean[checkPara.length];
		for (int i = 0; i < checkPara.length; i++) {
			values[i] = checkPara[i] != null && checkPara[i].isSelected();
		}
		return values;
	}

	/**
	 * Sets the check state of every parent under the node from its children.
	 */
	public static void iniParent(DefaultMutableTreeNode node) {
		boolean selected = false;
		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
			// Post-order: each child's subtree is settled first, so this node reads its children's
			// final state.
			iniParent(child);
			if (child instanceof ParentNode && ((ParentNode) child).isSelected()) {
				selected = true;
			}
		}
		// Leaves keep their own state. A parent whose ParentNode children are all unchecked
		// becomes unchecked.
		if (node.getChildCount() > 0 && node instanceof ParentNode) {
			((ParentNode) node).setSelected(selected);
		}
	}

	/**
	 * The parents of a node whose check state changed follow it.
	 */
	public static void fireParentChecked(ParentNode node) {
		// Climbs one level per call and stops at the first ancestor that is not a ParentNode, such
		// as a plain root.
		if (node.getParent() instanceof ParentNode) {
			ParentNode parent = (ParentNode) node.getParent();
			boolean selected = false;
			Enumeration children = parent.children();
			while (children.hasMoreElements()) {
				Object child = children.nextElement();
				if (child instanceof ParentNode && ((ParentNode) child).isSelected()) {
					selected = true;
				}
			}
			parent.setSelected(selected);
			fireParentChecked(parent);
		}
	}

	/**
	 * Gives a check state to nodes and to all the nodes under them.
	 */
	public static void fireToChildren(Enumeration children, boolean selected) {
		while (children.hasMoreElements()) {
			Object child = children.nextElement();
			if (child instanceof ParentNode) {
				ParentNode node = (ParentNode) child;
				node.setSelected(selected);
				fireToChildren(node.children(), selected);
			}
		}
	}

	/**
	 * A check box with the text of the node; nodes that are not ParentNode are unchecked.
	 */
	private static class CheckBoxNodeRenderer implements TreeCellRenderer {

		private final JCheckBox leafRenderer = new JCheckBox();
		/**
		 * The colours and the font are read once. A later look-and-feel change does not update
		 * them.
		 */
		private final Color textForeground = UIManager.getColor("Tree.textForeground");
		private final Color textBackground = UIManager.getColor("Tree.textBackground");
		private final Color selectionForeground = UIManager.getColor("Tree.selectionForeground");
		private final Color selectionBackground = UIManager.getColor("Tree.selectionBackground");

		CheckBoxNodeRenderer() {
			Font font = UIManager.getFont("Tree.font");
			if (font != null) {
				leafRenderer.setFont(font);
			}
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// One check box is reused for every cell, so every property has to be set again on
			// each call.
			leafRenderer.setText(tree.convertValueToText(value, selected, expanded, leaf, row, false));
			leafRenderer.setSelected(value instanceof ParentNode && ((ParentNode) value).isSelected());
			leafRenderer.setEnabled(tree.isEnabled());
			leafRenderer.setForeground(selected ? selectionForeground : textForeground);
			leafRenderer.setBackground(selected ? selectionBackground : textBackground);
			return leafRenderer;
		}
	}
}
