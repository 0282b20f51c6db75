package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.elrito.JMVisionWin;

public class DefaultProjectFromImage extends AbstractAction {

	private static DefaultProjectFromImage openAction=null;
	
	/**
	 * Created on the first call and reused afterwards, so every menu or toolbar that uses it
	 * shares one action object.
	 */
	public static DefaultProjectFromImage getInstance() {
		if (openAction==null) openAction=new DefaultProjectFromImage();
		return openAction;
	}
	
	private DefaultProjectFromImage() {
		super("Open Image...");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,InputEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		JMVisionWin.getInstance().getImageFiler().openDocument();
	}
}
