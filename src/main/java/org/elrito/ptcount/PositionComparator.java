package org.elrito.ptcount;

import java.util.Comparator;

import org.elrito.graphic.data.PointCountGraphic;

/**
 * Cette classe permet d'ordonner les points selon leur position.
 */
public class PositionComparator implements Comparator<PointCountGraphic> {
	
	/** Compares two objects
	 * @param        a
	 * @param        b
	 * @return       a value <0
	 *        if a < b; a value =0 if a == b; a value >0 if a > b
	 */ 
	public int compare (PointCountGraphic a, PointCountGraphic b) {
		// obtient les positions
	    int aVal = a.getPosition();
	    // Explicit comparisons are used instead of subtraction so positions far apart cannot
	    // overflow int and flip the sign.
	    int bVal = b.getPosition();
	    // ordonne selon la position
	    return(aVal < bVal ? -1 : (aVal == bVal ? 0 : 1));
	}
}
