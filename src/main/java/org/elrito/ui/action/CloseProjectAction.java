/*
 * Ctrl+W action labelled "Close" that calls closeAll on the ImageFrame given at construction; that
 * frame must be non-null before the action fires.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ImageFrame;

public class CloseProjectAction extends AbstractAction {

	private ImageFrame imageFrame=null;

	public CloseProjectAction(ImageFrame imageFrame) {
		super("Close");
		this.imageFrame=imageFrame;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		imageFrame.closeAll();
	}
}
