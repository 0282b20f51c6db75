/*
 * Pairs a list of numeric parameters with the ClassGraphic they describe. Both fields are final
 * and returned as stored.
 */
package org.elrito.classif;

import java.util.List;

import org.elrito.graphic.data.ClassGraphic;

public class ClassableItem{

	private final List<Double> params;
	private final ClassGraphic graphic;
	
	
	
	public ClassableItem(List<Double> params, ClassGraphic graphic) {
		super();
		this.params = params;
		this.graphic = graphic;
	}
	
	public List<Double> getParams() {
		return params;
	}
	public ClassGraphic getGraphic() {
		return graphic;
	}
}
