/*
 * Something that holds an integer class id and a paint, which the dialogs read and set.
 */
package org.elrito.classif;

import java.awt.Paint;

public interface Classable {
	
	public int getClassId();
	
	public void setClassId(int classId);
	
	public void setPaint(Paint paint);
	
	public Paint getPaint();
}
