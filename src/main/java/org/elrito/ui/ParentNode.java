package org.elrito.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a check state; it shows its user object's text.
 */
public class ParentNode extends DefaultMutableTreeNode {
	/**
	 * Setting it changes only this node, never its children or its parent.
	 */
	private boolean selected;

	public ParentNode(Object userObject) {
		this(userObject, false);
	}

	public ParentNode(Object userObject, boolean selected) {
		super(userObject);
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
