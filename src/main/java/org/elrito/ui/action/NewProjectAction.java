/*
 * Shared Ctrl+N action labelled "From Image..." that opens a new ProjetPropsView centred on
 * screen.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.ProjetPropsView;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.JMVUtils;

public class NewProjectAction extends AbstractAction {

	private static NewProjectAction openAction=null;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static NewProjectAction getInstance() {
		if (openAction==null) openAction=new NewProjectAction();
		return openAction;
	}
	
	private NewProjectAction() {
		super("From Image...");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		// Each trigger starts from a fresh ProjetPropsData, so no earlier dialog's data object is
		// reused.
		ProjetPropsView win=new ProjetPropsView(new ProjetPropsData());
		JMVUtils.showCenterScreen(win);
	}
}
