/*
 * Alt+P action labelled "Project Preferences" that opens the options dialog of the ImageFrame
 * given at construction.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ImageFrame;

public class OpenPrefAction extends AbstractAction {

	private ImageFrame imageFrame=null;

	public OpenPrefAction(ImageFrame imageFrame) {
		super("Project Preferences");
		this.imageFrame=imageFrame;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.ALT_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		// The dialog is always requested with "Display" as its argument.
		imageFrame.showOptionsDialog("Display");
	}
}
