/*
 * Shared action labelled "From another Project..." with no accelerator, which opens a
 * ProjetPropsFromAnotherOneView centred on screen.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.elrito.ProjetPropsFromAnotherOneView;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.JMVUtils;

public class NewProjectFromAnotherOneAction extends AbstractAction {

	private static NewProjectFromAnotherOneAction openAction=null;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static NewProjectFromAnotherOneAction getInstance() {
		if (openAction==null) openAction=new NewProjectFromAnotherOneAction();
		return openAction;
	}
	
	private NewProjectFromAnotherOneAction() {
		super("From another Project...");
	}

	public void actionPerformed(ActionEvent e) {
		// A new ProjetPropsData and a new view are built on every trigger.
		ProjetPropsFromAnotherOneView win=new ProjetPropsFromAnotherOneView(new ProjetPropsData());
		JMVUtils.showCenterScreen(win);
	}
}
