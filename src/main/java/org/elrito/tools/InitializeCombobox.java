package org.elrito.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.elrito.Tools;

/********************************************************
 * Class used to initialise the jComboBox filling it with items
 ********************************************************/
public class InitializeCombobox {
	
	
	/***********************************************************************
	 * Used to fill a combox with a list
	 ***********************************************************************/
	public static void setList(JComboBox jComboBox,Object[] obj) {
		
		// Clearing first lets repeated calls replace the content instead of appending to it.
		jComboBox.removeAllItems();
		
		// Adding the first item to an empty combo box also selects it. A null array throws before
		// anything is added.
		for (Object o : obj){
			jComboBox.addItem(o);
		}
		
	}
	
	/***********************************************************************
	 * Used to fill a combox with objects from GUI tools from a list
	 ***********************************************************************/
	public static void setList(JComboBox jComboBox) {
		
		jComboBox.removeAllItems();
		
		// Items keep the order of the returned list.
		ArrayList<Tools> values = Tools.getToolsToDisplay();
		for (Tools value : values){
			jComboBox.addItem(value);
		}
	}
	
	/***********************************************************************
	 * Used to fill a combox with a value plus a list of objects
	 ***********************************************************************/
	public static void setList(JComboBox jComboBox,Object first,Object[] obj) {
		
		jComboBox.removeAllItems();
		
		// The fixed item is always first, so it becomes the initial selection.
		jComboBox.addItem(first);

		for (Object o : obj){
			jComboBox.addItem(o);
		}
		
	}
	
	/***********************************************************************
	 * Used to fill a combox with a list of objects plus a value
	 ***********************************************************************/
	public static void setList(JComboBox jComboBox,Object[] obj,Object last) {
		
		jComboBox.removeAllItems();
		
		for (Object o : obj){
			jComboBox.addItem(o);
		}
		
		// The fixed item always ends the list and is added even when the array is empty.
		jComboBox.addItem(last);
		
	}

	
	/***********************************************************************
	 * Used to fill a combox with a a list
	 ***********************************************************************/
	public static void setList(JComboBox jComboBox,List list) {
		jComboBox.removeAllItems();
		
		for (Object o : list){
			jComboBox.addItem(o);
		}
	}
		
	/*********************************************************************************
	 * Used to fill a combox with integer + string like pixel for instance
	 *********************************************************************************/
	public static void setList(JComboBox jComboBox,int[] val,String suffix) {
		
		jComboBox.removeAllItems();
		
		// Each number becomes text with a space before the suffix: {10, 20} with "px" gives "10
		// px" and "20 px". The items are Strings, not ints.
		for (int t : val){
			jComboBox.addItem(t + " " + suffix);
		}
	}
	
	
}
