package org.elrito;

import javax.swing.JPanel;

/**
 * The empty panel the tool area of a project window starts with, before the first tool is
 * chosen. It holds nothing, so it never refuses to be replaced.
 */
public class JPanelInScrollPanel extends JPanel implements Killer {

	@Override
	public boolean kill() {
		// Holds nothing, so a tool switch or a window close always goes ahead.
		return true;
	}

	@Override
	public boolean closeAdditionalWindow() {
		return true;
	}
}
