/*
 * Shared action labelled "From Data..." with no accelerator. Each trigger builds a fresh
 * ProjetPropsData and shows a new ProjetPropsDataView centred on screen.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.elrito.ProjetPropsDataView;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.JMVUtils;

public class NewDataProjectAction extends AbstractAction {

	private static NewDataProjectAction openAction=null;
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static NewDataProjectAction getInstance() {
		if (openAction==null) openAction=new NewDataProjectAction();
		return openAction;
	}
	
	private NewDataProjectAction() {
		super("From Data...");
	}

	public void actionPerformed(ActionEvent e) {
		ProjetPropsDataView win=new ProjetPropsDataView(new ProjetPropsData());
		JMVUtils.showCenterScreen(win);
	}
}
