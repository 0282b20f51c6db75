/*
 * Pairs one outer ChainedPolygon with a list of hole polygons; getHoles returns the live list, so
 * callers add holes to it directly.
 */
package org.elrito.tools;

import java.util.ArrayList;

import org.elrito.img.op.seg.ChainedPolygon;

public class ObjectCoordinates {
	public ChainedPolygon polygon;
	private ArrayList<ChainedPolygon> holes;

	public ObjectCoordinates() {
		polygon = new ChainedPolygon();
		holes = new ArrayList<>();
	}

	public ObjectCoordinates(ChainedPolygon polygon) {
		this.polygon = polygon;
		holes = new ArrayList<>();
	}

	public ArrayList<ChainedPolygon> getHoles() {
		return holes;
	}
}
