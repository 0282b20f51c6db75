/*
 * Shared Ctrl+O action labelled "Open Project..." that asks the ProjectImageEditor instance to
 * open a document.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ProjectImageEditor;

public class OpenProjectAction extends AbstractAction {

	private static OpenProjectAction openAction=null;
	
	/**
	 * Lazily created; every caller gets the same action object.
	 */
	public static OpenProjectAction getInstance() {
		if (openAction==null) openAction=new OpenProjectAction();
		return openAction;
	}
	
	private OpenProjectAction() {
		super("Open Project...");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		ProjectImageEditor.getInstance().openDocument();
	}
}
