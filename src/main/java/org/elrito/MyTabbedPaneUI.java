package org.elrito;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane look in which the selected tab is filled with its own colour, so the open tab
 * stands out whatever the look and feel. A look-and-feel change (updateComponentTreeUI) puts the
 * look and feel's own UI back.
 */
public class MyTabbedPaneUI extends BasicTabbedPaneUI {

	private final Color selectedTabColor;

	public MyTabbedPaneUI(Color selectedTabColor) {
		this.selectedTabColor = selectedTabColor;
	}

	/**
	 * Unselected tabs are painted as usual; the selected one gets the colour over the same area
	 * the basic look fills for each tab placement.
	 */
	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
			int h, boolean isSelected) {
		// Only the selected tab is painted differently; the others keep the basic background.
		if (!isSelected) {
			super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
			return;
		}
		g.setColor(selectedTabColor);
		// The insets depend on the tab placement. TOP and any other value take the default case.
		// The colour leaves the tab's border lines visible.
		switch (tabPlacement) {
		case LEFT:
			g.fillRect(x + 1, y + 1, w - 1, h - 3);
			break;
		case RIGHT:
			g.fillRect(x, y + 1, w - 2, h - 3);
			break;
		case BOTTOM:
			g.fillRect(x + 1, y, w - 3, h - 1);
			break;
		default:
			g.fillRect(x + 1, y + 1, w - 3, h - 1);
		}
	}
}
