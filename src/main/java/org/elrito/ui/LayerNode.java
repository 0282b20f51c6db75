/*
 * Tree node that adds a layer id to ParentNode's user object and selected flag.
 */
package org.elrito.ui;

public class LayerNode extends ParentNode {
	private int idLayer;

	public LayerNode(Object object, int idLayer,boolean selected) {
		super(object,selected);
		this.idLayer=idLayer;
	}

	/**
	 * @return the idLayer
	 */
	public int getIdLayer() {
		return idLayer;
	}
	
	
	
	
}
