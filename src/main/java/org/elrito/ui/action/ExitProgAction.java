/*
 * Shared Ctrl+Q action labelled "Exit" that calls closeAllandExit on the JMVisionWin instance.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.JMVisionWin;

public class ExitProgAction extends AbstractAction {

	private static ExitProgAction exitAction=null;
	
	/**
	 * Created on the first call; later calls return that same instance.
	 */
	public static ExitProgAction getInstance() {
		if (exitAction==null) exitAction=new ExitProgAction();
		return exitAction;
	}
	
	private ExitProgAction() {
		super("Exit");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		JMVisionWin.getInstance().closeAllandExit();
	}
}
