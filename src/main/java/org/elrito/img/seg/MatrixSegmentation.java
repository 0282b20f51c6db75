/*
 * Opens a non-modal dialog whose single page is a MatrixConfigView built from the parent view and
 * the data to modify. A null dataModify labels the action button for adding, and any other value
 * labels it for modifying. ok runs the page's processCongfig, cancel asks the parent view to kill
 * its current dialog, and dispose closes every page before the window goes.
 */
package org.elrito.img.seg;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.BackgroundView;
import org.elrito.JMVisionWin;
import org.elrito.img.seg.data.BackgroundData;

public class MatrixSegmentation extends AbstractItemDialogView
{

	private MatrixConfigView matrixTemplateView;
	private BackgroundView backgroundView; // parent view

	public MatrixSegmentation(String title,
	                          BackgroundView parent,
	                          BackgroundData dataModify) 
	{
		super(  JMVisionWin.getInstance(),
		        title,
		        false,
		        "Process and " + (dataModify == null ? "Add" : "Modifiy"),
		        "",
		        "Close",
		        "",
		        new Dimension(460,370));

		this.backgroundView = parent;
    
		pagesRoot.add( new DefaultMutableTreeNode( matrixTemplateView = new MatrixConfigView( parent, dataModify ) ) );

		// The page is added to pagesRoot before the tree is built from it.
		initializePages() ;
		this.pack();
	}

    // ------ initializePages -------------------------------
    protected void initializePages() 
	{
		iniTree();
	}

	public void cancel() 
	{
		backgroundView.killCurrentDialogWin();
	}
  
	public void ok() 
	{
		matrixTemplateView.processCongfig();
	}
	
	public void dispose() {
		closeAllPages();
		super.dispose();
	}

	public String getHelpEntry() 
	{
		return "tools/background.htm";
	}
}
