/*
 * Alt+L action labelled "Lens" that passes a check-box menu item's state to the ImageFrame's
 * showZoomWin.
 */
package org.elrito.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

import org.elrito.ImageFrame;

public class OpenZoomAction extends AbstractAction {

	private ImageFrame imageFrame=null;

	public OpenZoomAction(ImageFrame imageFrame) {
		super("Lens");
		this.imageFrame=imageFrame;
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.ALT_MASK));
	}

	public void actionPerformed(ActionEvent e) {
	    // Only a check-box menu item source is handled, and its selected state after the click is
	    // what gets passed on; any other event source is ignored.
	    if( e.getSource() instanceof JCheckBoxMenuItem){
	    	boolean val=((JCheckBoxMenuItem)e.getSource()).isSelected();
	    	imageFrame.showZoomWin(val);
	    }
	}
}
