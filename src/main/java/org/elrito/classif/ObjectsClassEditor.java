package org.elrito.classif;

import java.util.ArrayList;

import org.elrito.ImageFrame;
import org.elrito.ObjectExtractView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.tools.WinUtil;

/**
 * Editor for the classes of the extracted objects of an image frame, kept in sync with the
 * object extraction panel and the objects' colours.
 */
public class ObjectsClassEditor extends AbstractClassEditor {

	private ObjectExtractView objectExtractView;

	private ImageFrame imageFrame;

	public ObjectsClassEditor(ObjectExtractView objectExtractView) {
		// The editor belongs to the frame of the extraction view and is tied to the object
		// extraction tool id.
		super(objectExtractView.getImageFrame(), Tools.OBJECTEXTRACT.getId(), "Objects Class Editor");
		this.objectExtractView = objectExtractView;
		this.imageFrame = objectExtractView.getImageFrame();
		// The fields are set before pack, so the dialog is sized with its full content.
		pack();
	}

	@Override
	public void cancel() {
		// The panel's class combo and colour table, and the frame's class list, are refreshed
		// before the editor closes; the objects are repainted with their new colours.
		objectExtractView.updateClassList(imageFrame.getObjectsExtractClassList());
		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
		super.cancel();
	}

	@Override
	public void mergeSelectedComponents(ClassData mergeClass) {
		super.mergeSelectedComponents(mergeClass);
		// The merged objects take the colour of their new class.
		if (mergeClass != null) {
			// With a null merge class the object colours are not refreshed.
			ObjectExtractView.updateObjectsClassColor(imageFrame);
		}
	}

	@Override
	public void showComponentDialog(ClassData dataModify, boolean newComponent, ArrayList keys) {
		ObjectsClassPropDialog dataModif = new ObjectsClassPropDialog(dataModify, newComponent);
		WinUtil.centerOnScreen(dataModif);
		dataModif.setVisible(true);
	}

	/**
	 * Name and colour of an objects class; objects classes have no keystroke.
	 */
	private class ObjectsClassPropDialog extends ClassPropDialog {

		private boolean newComponent;

		ObjectsClassPropDialog(ClassData data, boolean newComponent) {
			super(data, false);
			this.newComponent = newComponent;
		}

		@Override
		protected void applyChanges() {
			// Objects are repainted only when the colour really changed; the name is always
			// updated.
			if (!this.data.getColor().equals(jPVButtonColor.getBackColor())) {
				this.data.setColor(jPVButtonColor.getBackColor());
				ObjectExtractView.updateObjectsClassColor(imageFrame);
			}
			this.data.setName(jTextFieldName.getText());

			// A new class is added to the frame's list only on OK, so Cancel discards it.
			if (newComponent) {
				imageFrame.getObjectsExtractClassList().add(this.data);
			}
			// Closing the dialog comes last, after the class has been updated and added.
			this.cancel();
		}
	}
}
