/*
 * Layer tree node for one class: the ClassData is passed up as the node's user object, with the
 * class value kept alongside.
 */
package org.elrito.ui;

import org.elrito.classif.data.ClassData;

public class ClassNode extends LayerNode{
	private int classVal;

	public ClassNode(ClassData classData, int idLayer,int classVal, boolean selected) {
		super(classData, idLayer,selected);
		this.classVal=classVal;
	}

	/**
	 * @return the classVal
	 */
	public int getClassVal() {
		return classVal;
	}
	
	public ClassData getClassData(){
		return (ClassData)this.getUserObject();
	}

}
