/*
 * An editor for an ImageFrame's marker classes. Cancelling sends the frame's marker class list to
 * the toolbar before the dialog closes. A non-null merge recolors the frame's marker graphics.
 * Editing a class opens a centred MarkerClassPropDialog. updateObjectsClassColor rebuilds a map
 * from class id to class and repaints every graphic on the image factory layer with its class
 * color.
 */
package org.elrito.classif;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.FreeHandMarkerGraphic;
import org.elrito.tools.WinUtil;

public class MarkerClassEditor extends AbstractClassEditor {

	private ImageFrame imageFrame;

	public MarkerClassEditor(ImageFrame imageFrame) {
		super(imageFrame,Tools.IMAGEFACTORY.getId(),"Marker Class Editor");	
		this.imageFrame = imageFrame;
		pack();
	}

	@Override
	public void cancel() {
		// The toolbar is refreshed before super.cancel, so it reflects any adds or edits made
		// while the editor was open.
		this.imageFrame.getToolsBar().updateMarkerClassList(this.imageFrame.getMarkerClassList());
		super.cancel();
	}

	@Override
	public void mergeSelectedComponents( ClassData mergeClass )
	{
		super.mergeSelectedComponents(mergeClass);
		if (mergeClass != null) updateObjectsClassColor(imageFrame);
	}

	@Override
	public void showComponentDialog(ClassData dataModify, boolean newComponent,ArrayList keys) {
		MarkerClassPropDialog dataModif =  new MarkerClassPropDialog(dataModify,newComponent, this.imageFrame);
		WinUtil.centerOnScreen( dataModif );
		dataModif.setVisible(true);
	}

	public static void updateObjectsClassColor(ImageFrame imageFrame) {
		ArrayList dataList = imageFrame.getMarkerClassList();
		// If two classes share an id, the later entry replaces the earlier one in the table.
		Hashtable<Integer, ClassData> table = new Hashtable<>(dataList.size());
		for (Object o : dataList) {
			ClassData data = (ClassData) o;
			table.put(data.getIdClass(), data);
		}
		List graphList = imageFrame.getDrawObject().getCanvas().getImageFactoryLayer().getGraphics();
		// Every graphic on the layer must be a FreeHandMarkerGraphic whose class id is in the
		// table. Otherwise the cast or getColor on a null entry fails.
		for (int i = graphList.size()-1; i >=0 ; i--) {
			FreeHandMarkerGraphic graphic = (FreeHandMarkerGraphic) graphList.get(i);
            ClassData data = table.get((graphic).getClassId());
            graphic.setPaint(data.getColor());
		}
	}}
