/*
 * Alt+A action labelled "Area Editor" that asks the ImageFrame given at construction to open its
 * area editor; the action keeps no other state.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ImageFrame;

public class AreaEditorAction extends AbstractAction {

	private ImageFrame imageFrame=null;

	public AreaEditorAction(ImageFrame imageFrame) {
		super("Area Editor");
		this.imageFrame=imageFrame;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.ALT_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		imageFrame.openAreaEditor();
	}
}
