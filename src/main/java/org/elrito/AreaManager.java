/*
 * Builds the zone arrays offered for area and profile analysis from the frame's current area
 * selection, without changing that selection. The general list starts with a whole-image zone of
 * type 0 and omits every type-3 zone. The profile list keeps only the type-3 zones, after two
 * whole-image type-3 entries.
 */
package org.elrito;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.elrito.img.seg.data.Zone;

public class AreaManager {

	private ImageFrame imageFrame;

	public AreaManager(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
	}

	/**
	 * Returns a new array each call, so callers may hold it while the selection changes.
	 */
	public Zone[] getAreaList() {
		List<Zone> list = imageFrame.getAreaSelection();
		List<Zone> areaList = new ArrayList<>();
		areaList.add(new Zone("Whole Image", imageFrame.getMainImgBound(), 0));
		Iterator<Zone> it = list.iterator();
		while (it.hasNext()) {
			Zone len = it.next();
			if (len.getType() != 3)
				areaList.add(len);
		}
		Zone[] selArea = new Zone[areaList.size()];
		return areaList.toArray(selArea);
	}

	public Zone[] getProfileAreaList() {
		List<Zone> list = imageFrame.getAreaSelection();
		List<Zone> areaList = new ArrayList<>();
		areaList.add(new Zone("Whole Image (Vertical)", imageFrame.getMainImgBound(), 3));
		// The second whole-image entry uses the same bound, rotated by -90 degrees (-π/2 radians).
		Zone vzone = new Zone("Whole Image (Horizontal)", imageFrame.getMainImgBound(), 3);
		vzone.setAngle(Math.toRadians(-90));
		areaList.add(vzone);
		Iterator<Zone> it = list.iterator();
		while (it.hasNext()) {
			Zone len = it.next();
			if (len.getType() == 3)
				areaList.add(len);
		}
		Zone[] selArea = new Zone[areaList.size()];
		return areaList.toArray(selArea);
	}

}
