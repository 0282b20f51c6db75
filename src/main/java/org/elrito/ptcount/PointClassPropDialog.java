/*
 * Property dialog for one point counting class that checks its keystroke against the shared key
 * list before storing name, colour and mnemonic, and appends a new class to the image frame's
 * class list.
 */
package org.elrito.ptcount;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.elrito.PointCountingView;
import org.elrito.classif.ClassPropDialog;
import org.elrito.classif.data.ClassData;

public class PointClassPropDialog
extends ClassPropDialog {
	private boolean newComponent;
	private ArrayList key;
	private PointCountingView pointCountingView;

	public PointClassPropDialog(ClassData data, boolean newComponent, ArrayList key,
	PointCountingView pointCountingView) {
		super(data, true);
		this.newComponent = newComponent;
		this.key = key;
		this.pointCountingView = pointCountingView;
	}
      	
	protected void applyChanges(){
		String keyStr = null;
		try {
			keyStr = (String)jComboBoxKeys.getItemAt(jComboBoxKeys.getSelectedIndex());
		} catch (Exception e) {}
		if (keyStr != null) {
		  // A key already in the list is refused for a new class, and for an existing one unless
		  // it equals its own mnemonic ignoring case.
		  if (key.contains(keyStr) && (newComponent || !(keyStr.equalsIgnoreCase(data.getMnemonic())))) {
			JOptionPane.showMessageDialog(this,"Keystroke already used ! Choose another one"
			  ,"Keystroke Choice",javax.swing.JOptionPane.ERROR_MESSAGE);
			return;
		  }
		}
		String oldKeyStr = data.getMnemonic();
		// Swapping the old key for the new one keeps each class's key in the shared list once.
		if (oldKeyStr != null) {key.remove(oldKeyStr);}
		if (keyStr != null) key.add(keyStr);
		data.setMnemonic(keyStr);
		if (! data.getColor().equals(jPVButtonColor.getBackColor())) {
			data.setColor(jPVButtonColor.getBackColor());
			pointCountingView.updatePointsColor();
		}
		data.setName(jTextFieldName.getText());
		if (newComponent) {pointCountingView.getImageFrame().getPointCountClassList().add(data);}
		cancel();
	}
}
