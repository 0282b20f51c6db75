/*
 * A marker-class property dialog with no keystroke row. OK writes back the color, recoloring
 * marker graphics only when the color changed, and then the name. A new class is appended to the
 * frame's marker list before the dialog closes.
 */
package org.elrito.classif;

import org.elrito.ImageFrame;
import org.elrito.classif.data.ClassData;

public class MarkerClassPropDialog extends ClassPropDialog {

	private boolean newComponent;
	private ImageFrame imageFrame;

	public MarkerClassPropDialog(ClassData data, boolean newComponent, ImageFrame imageFrame) {
		super(data, false);
		this.newComponent = newComponent;
		this.imageFrame = imageFrame;
	}

	@Override
	protected void applyChanges(){
		if (!this.data.getColor().equals(jPVButtonColor.getBackColor())){
			this.data.setColor(jPVButtonColor.getBackColor());
			MarkerClassEditor.updateObjectsClassColor(this.imageFrame);
		}
		this.data.setName(jTextFieldName.getText());
		
		if (newComponent) imageFrame.getMarkerClassList().add(this.data);

		this.cancel();
	}
}
