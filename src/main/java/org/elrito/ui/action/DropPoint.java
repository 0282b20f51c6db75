/*
 * Callback that AddPointAction invokes to create a point.
 */
package org.elrito.ui.action;

public interface DropPoint {
	public void createPoint();
}
