/*
 * Ctrl+S action labelled "Save Project" that calls saveProject on the ImageFrame given at
 * construction; the action keeps no state of its own.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ImageFrame;

public class SaveProjectAction extends AbstractAction {

	private ImageFrame imageFrame=null;

	public SaveProjectAction(ImageFrame imageFrame) {
		super("Save Project");
		this.imageFrame=imageFrame;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		imageFrame.saveProject();
	}
}
