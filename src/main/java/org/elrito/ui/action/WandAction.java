/*
 * Alt+W action labelled "Pick a new object" that tells its WandView to pick a new object;
 * setActionMap binds the same keystroke in an input map.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.elrito.img.seg.WandView;

public class WandAction extends AbstractAction {

	private WandView wandView=null;


	public WandAction(WandView wandView) {
		super("Pick a new object");
		this.wandView=wandView;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.ALT_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		wandView.pickNewObject();
	}
	
	/**
	 * Uses this action object as the binding key, which the component's ActionMap has to map for
	 * the key to fire it.
	 */
	public void setActionMap(InputMap inputMap) {
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.ALT_MASK),this);
	}
	
	public String getName() {
		return getValue(Action.NAME).toString();
	}
	
	public KeyStroke getKey() {
		return (KeyStroke) getValue(ACCELERATOR_KEY);
	}
}
