/*
 * Provides a dialog page with two radio buttons that choose which extracted objects a caller works
 * on. getSelectedObjects reads the graphics of the object extract layer of the image frame and
 * filters them by the current choice. That choice keeps either every graphic whose class is
 * visible in the thumbnail options, or only the graphics marked selected. The ObjectExtractView
 * given to the constructor is kept for that lookup.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.graphic.data.ClassGraphic;

/**
 * This is the view action for selection parameters to 
 * extract objects. 
 */

public class ObjectSelectionView extends AbstractItemDialogPage
{

	public static final String pageName = "Objects Selection";

	/**
	 * The group makes the two choices exclusive, and 'All visible objects' starts selected.
	 */
	private ButtonGroup group = new ButtonGroup();
	private Component component1;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JRadioButton jRadioButtonOnlySelect = new JRadioButton();
	private JRadioButton jRadioButtonAll = new JRadioButton();

	private ObjectExtractView objectExtractView;
    
	public ObjectSelectionView(ObjectExtractView objectExtractView ) 
	{
		setTitle( pageName ) ;
		try 
		{
			this.objectExtractView = objectExtractView;
			jbInit();
			initialize() ;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception 
	{
		this.setLayout(gridBagLayout1);
		this.setOpaque(false);
		component1 = Box.createHorizontalStrut(8);
		jRadioButtonOnlySelect.setOpaque(false);
		jRadioButtonAll.setOpaque(false);
		group.add( jRadioButtonOnlySelect );
		group.add( jRadioButtonAll );
		jRadioButtonOnlySelect.setText("Only selected objects");
		jRadioButtonAll.setSelected(true);
		jRadioButtonAll.setText("All visible objects");
		// Both buttons span two columns, with 'All' in row 0 above 'Only selected' in row 1.
		this.add(jRadioButtonOnlySelect, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(jRadioButtonAll, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		this.add(component1, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
    
	protected void initialize() 
	{
	}

	// ----- reset To Default Values -----
	public void resetoDefaultValues()
	{
	}

	// ----- unable and close additionnal window -----
	public void closeAdditionalWindow()
	{
	}

	// ----- Get The Selected Objects -----
	public ArrayList getSelectedObjects()
	{
		ThumbnailView thumb = objectExtractView.getImageFrame().getThumbOption() ;
		List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
		ArrayList objects = new ArrayList() ;
        
		// Visible mode keeps a graphic when its class id is shown in the thumbnail options,
		// whether or not it is selected.
		if( jRadioButtonAll.isSelected() )
		{
			Iterator i = graphics.iterator();
			while( i.hasNext() ) 
			{
				ClassGraphic graph = (ClassGraphic)i.next() ;
				if( thumb.isObjectsExtractClassVisible( graph.getClassId() ) )
				{
					objects.add( graph ) ;
				} 
			}
		}
		else
		{
			// Selected mode ignores class visibility and keeps every graphic flagged as selected.
			Iterator i = graphics.iterator();
			while( i.hasNext() ) 
			{
				ClassGraphic graph = (ClassGraphic)i.next() ;
				if( graph.isSelected() )
				{
					objects.add( graph ) ;
				} 
			}
		}

		// The order follows the layer's list, and when nothing matches an empty list is returned.
		objects.trimToSize();
		return objects;
	}
}
