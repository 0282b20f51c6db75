package org.elrito.tools;

import java.io.File;

import javax.swing.JMenuItem;

import org.elrito.JMVisionWin;

/**
 * Item of the recent files menu: shows the file name (the whole path as tool tip) and opens the
 * file when chosen.
 */
public class RecentFileMenuItem extends JMenuItem {

	/**
	 * @param path path of a project or image file
	 */
	public RecentFileMenuItem(String path) {
		// Only the last part of the path is shown: "/data/a.tif" shows "a.tif".
		super(new File(path).getName());
		setToolTipText(path);
		addActionListener(e -> JMVisionWin.getInstance().getImageFiler().openJMVisionArguments(path));
	}
}
