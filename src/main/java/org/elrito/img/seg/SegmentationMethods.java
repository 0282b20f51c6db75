/*
 * Maps the selected entry of a list to a segmentation dialog. methods supplies the labels, and
 * startSegmentation builds the dialog for the selected index, titled with the text of the selected
 * value.
 */
package org.elrito.img.seg;

import javax.swing.JDialog;
import javax.swing.JList;

import org.elrito.ObjectExtractView;

/**
 * This is the class to run the various segmentation methods
 * 
 */
public class SegmentationMethods
{
	/**
	 * The order of these labels must match the switch cases below.
	 */
	public static final String[] methods = new String[] { 
	    "Color or gray intensity threshold",
		"Convert 2 dimensions drawings",
		"Magic Wand",
		"Object Separation"
	} ;
    
	public static JDialog startSegmentation( JList list , ObjectExtractView objectExtractView )
	{
		int index = list.getSelectedIndex() ;
		switch( index )
		{
			case 0 :
	    	return new ColorSegmentation( list.getSelectedValue().toString() , objectExtractView );
            
		case 1 :
			return new Convert2DDrawings( list.getSelectedValue().toString() , objectExtractView );

		case 2 :
			return new WandView( list.getSelectedValue().toString() , objectExtractView );
            
		case 3 :
			return new GrainSegmentation( list.getSelectedValue().toString() , objectExtractView );
		}
        
		// Reached for index -1, when nothing is selected, and for any index above 3.
		return null;
	}

}
