/*
 * Alt+D action labelled "Data Viewer" that asks the ImageFrame given at construction to open its
 * data viewer; the action keeps no other state.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ImageFrame;

public class OpenDataViewerAction extends AbstractAction {

	private ImageFrame imageFrame=null;

	public OpenDataViewerAction(ImageFrame imageFrame) {
		super("Data Viewer");
		this.imageFrame=imageFrame;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.ALT_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		imageFrame.openDataViewer();
	}
}
