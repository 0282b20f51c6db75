/*
 * Callback that receives RGB values and a color region from a picker.
 */
package org.elrito.img.seg;

import java.awt.Rectangle;

public interface PickerOwner
{
	public void setPickerValues(int[][] maxSegmentRGB, Rectangle colorRoi);
}
