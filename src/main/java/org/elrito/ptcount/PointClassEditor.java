/*
 * Class editor for point counting that ties AbstractClassEditor to a PointCountingView: cancelling
 * reinitializes the view's components first, merging refreshes the point colours, and editing a
 * class opens a PointClassPropDialog centred on screen.
 */
package org.elrito.ptcount;

import java.util.ArrayList;

import org.elrito.PointCountingView;
import org.elrito.Tools;
import org.elrito.classif.AbstractClassEditor;
import org.elrito.classif.data.ClassData;
import org.elrito.tools.WinUtil;

public class PointClassEditor
extends AbstractClassEditor {
	private PointCountingView pointCountingView;
   	
	public PointClassEditor(PointCountingView pointCountingView)  {
		super(pointCountingView.getImageFrame(), Tools.POINTCOUNT.getId(),  "Point Counting Class Editor");
		this.pointCountingView = pointCountingView;
		 this.pack();
	}
      	   	
	public void cancel() {
		pointCountingView.initializeComponent();
		super.cancel();
	}

	public void mergeSelectedComponents(ClassData mergeClass) {
		super.mergeSelectedComponents(mergeClass);
		// A null target, as from an empty merge combo, skips the colour refresh.
		if (mergeClass != null) pointCountingView.updatePointsColor();
	}

	public void showComponentDialog(ClassData dataModify, boolean newComponent, ArrayList key) {
		PointClassPropDialog dataModif =
		new PointClassPropDialog(dataModify, newComponent, key, pointCountingView);
		WinUtil.centerOnScreen(dataModif);
		dataModif.setVisible(true);
	}
}
