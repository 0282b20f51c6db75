/*
 * Provides a dialog that edits a stored list of extraction templates, with threshold templates for
 * type 0 and grain templates for type 1. The constructor copies the stored list into templateList.
 * Every edit (rename, delete, move up, move down) changes that copy and then calls initializeList
 * to push it into the JList. Only OK saves the copy back through IniProps; Cancel and closing the
 * window just dispose of the dialog. Delete accepts a multiple selection, while rename and the
 * moves act only when exactly one template is selected.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import org.elrito.JMVisionWin;
import org.elrito.config.IniProps;
import org.elrito.tools.FontTools;
import org.elrito.util.StringUtil;

/**
 * This is the 'Template Editor' dialog
 */
public class TresholdConfigEditor extends JDialog 
{
//------ Fields Declaration ---
    
    private int templateType = 0 ;
    /**
     * Installed on the list in jbInit; isNoComponentSelected reads it to decide whether anything
     * is selected.
     */
    private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JPanel jPanelComponentBar = new JPanel();
    private JList jList1 = new JList();
    private JPanel jPanelComponentAction = new JPanel();
    private JButton jButtonDelete = new JButton();
    private JButton jButtonRename = new JButton();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * Working copy of the templates, which stays null when the type is neither 0 nor 1.
     */
    private ArrayList templateList ;
    private JScrollPane jScrollPane1 = new JScrollPane();
    private Border border1;
    private Border border2;
    private JButton jButtonMoveDown = new JButton();
    private JButton jButtonMoveUp = new JButton();
    private JButton jButtonOk = new JButton();
    private JButton jButtonCancel = new JButton();

//------ Constructor ---
    
    public TresholdConfigEditor(boolean modal , int type )
    {
     	// The dialog is owned by the main application window and is modal only when the caller
     	// asks for it.
     	super( JMVisionWin.getInstance(), "Template Editor" , modal );
    	templateType = type ;
     	jScrollPane1.setPreferredSize(new Dimension(220, 250));
        jbInit();
        
        // Any other type value leaves templateList null, so the list shows no data and OK saves
        // nothing.
        switch( templateType )
        {
            		// The ArrayList is a new list, but its elements are the same objects the call
            		// returned, so a rename changes those objects before OK is pressed.
            		case 0 : 	templateList = new ArrayList(IniProps.getTheshTemplatesList());
                                break;
            		case 1 : 	templateList = new ArrayList(IniProps.getGrainTemplatesList());
                                break;
        }

        initializeList() ;
        pack();
   }

    
//------ jbInit() ---
    
   private void jbInit()  
   {
         border1 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        border2 = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)),BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel1.setLayout(borderLayout1);
        jPanelComponentBar.setLayout(gridBagLayout3);
        jPanelComponentAction.setLayout(gridBagLayout2);
        // Multiple intervals let Delete remove several templates at once.
        selctedModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jList1.setBorder(border2);
        jList1.setSelectionModel(selctedModel);
        // Releasing the Delete key runs the same routine as the Delete button.
        jList1.getInputMap().put( KeyStroke.getKeyStroke( "released DELETE" ) , "deleteCurItem" ) ;
        jList1.getActionMap().put( "deleteCurItem", new AbstractAction( "deleteCurItem" )
        {
            public void actionPerformed(ActionEvent evt) 
            {
	            deleteSelectedComponents() ;
            }
         });
        jButtonDelete.addActionListener( e -> deleteSelectedComponents() );
        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete the selected templates");
        jButtonDelete.setFont(FontTools.getVerySmallFont());
        jButtonRename.addActionListener( e -> rename() );
        jButtonRename.setText("Rename");
        jButtonRename.setToolTipText("Rename the selected template");
        jButtonRename.setFont(FontTools.getVerySmallFont());
        jScrollPane1.setBorder(border1);
        jButtonMoveDown.setFont(FontTools.getVerySmallFont());
        jButtonMoveDown.setToolTipText("Move Down");
        jButtonMoveDown.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_down.png")));
        jButtonMoveDown.addActionListener( e -> moveDown() );
        jButtonMoveUp.setToolTipText("Move Up");
        jButtonMoveUp.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_up.png")));
        jButtonMoveUp.addActionListener( e -> moveUp() );
        jButtonMoveUp.setFont(FontTools.getVerySmallFont());
        jButtonOk.setText("OK");
        jButtonOk.setFont(FontTools.getVerySmallFont());
        jButtonOk.addActionListener( e -> applyOk() );
        jButtonCancel.setText("Cancel");
        jButtonCancel.setFont(FontTools.getVerySmallFont());
        jButtonCancel.addActionListener( e -> cancel() );
        // OK sits on the left in column 0, and Cancel sits to its right in column 1.
        jPanelComponentBar.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 20, 10, 15), 0, 0));
        jPanelComponentBar.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 15, 10, 20), 0, 0));
        panel1.add(jPanelComponentBar, BorderLayout.SOUTH);
        panel1.add(jPanelComponentAction, BorderLayout.EAST);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        this.getContentPane().add(panel1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jList1, null);
        jPanelComponentAction.add(jButtonRename, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 5, 0, 10), 0, 0));
        jPanelComponentAction.add(jButtonDelete, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 0, 10), 0, 0));
        jPanelComponentAction.add(jButtonMoveUp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonMoveDown, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 15, 5), 0, 0));
  }
    
    
//------ ApplyOk() ---
    
    void applyOk()  
    {
    	// Saving happens before dispose, so the written list reflects every edit made in the
    	// dialog.
    	writeChanges() ;
    	cancel() ;
    }
    
 //------ processWindowEvent() ---
    
    protected void processWindowEvent( WindowEvent e )
    {
        // Closing from the window frame goes through cancel, and the event is still passed on to
        // the superclass.
        if( e.getID() == WindowEvent.WINDOW_CLOSING )
        	cancel() ;
        
        super.processWindowEvent( e ) ;
    }

    
    public void cancel()  
    {
    	dispose() ;
    }
    
//------ initializeList() ---
    
    private synchronized void  initializeList()  
    {
    	
    	// A null list returns here, before toArray is called.
    	if( templateList == null ){
    		jList1.removeAll();
    		return ;
    	}        		
    	// setListData takes an array snapshot, so each edit of templateList needs this call before
    	// it shows up. Replacing the model also clears the selection, which is why the move
    	// methods reselect afterwards.
    	jList1.setListData( templateList.toArray() );
     }
     
 //------ rename() ---
    
    public void rename()  
    {
        List arraylist = jList1.getSelectedValuesList();
	    if( isNoComponentSelected("Rename Template") ) return ;
        // When two or more templates are selected nothing happens; an empty selection has already
        // been reported by isNoComponentSelected.
        if( arraylist.size ()  ==  1)
        {
		     try{
		    	    
         	     ExtractionTemplate temp = (ExtractionTemplate)(arraylist.get(0));
         	     String input = temp.getName();
  
		         // The input box is prefilled with the current name, and cancelling it returns
		         // null.
		         Object property = JOptionPane.showInputDialog( this, "Rename Template : "
	         	          , "Rename"
	         	          , JOptionPane.PLAIN_MESSAGE
           	          , null
           	          , null
           	          , input   );
		         if( StringUtil.hasText( (String)property) )
		         {
    	             // The name is changed on the template object itself, and then the list is
    	             // redrawn to show it.
    	             temp.setName( (String)property );
    	             initializeList() ;
		         }   
		     }catch(Exception ex){}      
	    }
    }
//------ writeChanges() ---
    
    private void writeChanges()  
    {
        // A null or empty working list is replaced by a new empty one, so deleting every template
        // still sends an empty, non-null list to the save call.
        if(templateList == null || templateList.size() < 1) templateList = new ArrayList(); 
        
	    switch( templateType )
	    {
	      		case 0 : 	IniProps.saveThreshTemplatesList( templateList );
	                      	break;
	      		case 1 : 	IniProps.saveGrainTemplatesList( templateList );
	                     	break;
	    }
    }
        
    
//------ deleteSelectedComponents() ---
    
    private void deleteSelectedComponents()  
    {
	    if( isNoComponentSelected("Delete Template") ) return ;
        // ---- trap user confirmation ----
	    int response = JOptionPane.showConfirmDialog( this ,
    			    					   "All the selected templates will be deleted  !\n"+
    			    					   "         Do you want to continue ?" ,
    			    					   "Delete Template", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    			    							
	    // 0 is JOptionPane.YES_OPTION; answering No or closing the box leaves the list unchanged.
	    if( response ==  0)
	    {
	    	List arraylist = jList1.getSelectedValuesList();
    		// Each selected value is removed from templateList by equality, walking from the last
    		// selected value to the first, and then the list is refreshed.
    		int k = arraylist.size()-1;
    		while(k >= 0)
    		{
        		templateList.remove(arraylist.get(k));
	    	    k--;
	    	}
		    initializeList() ;
	    }
    }
    
//------ isNoComponentSelected() ---
    
    private boolean isNoComponentSelected( String title )  
    {
        // Reads the shared selection model, so the check matches what the JList shows.
        if( selctedModel.isSelectionEmpty() )
        {
             JOptionPane.showMessageDialog( this, "No template is selected !", title, JOptionPane.ERROR_MESSAGE);
             return true ;
        }
        else 
            return false ;
    }
    
//------ moveDown() ---
    
    private void moveDown()  
    {
    	List arraylist = jList1.getSelectedValuesList();
        if( arraylist.size ()  ==  1)
        {
    	List arraylist1 = templateList;
    	// indexOf finds the first equal element; the bounds test keeps the last template from
    	// moving and skips a value that is not found.
    	int k = arraylist1.indexOf(arraylist.get(0));
	    if( k>=0 && k<arraylist1.size()-1 )
	    {
    	    // set returns the element it replaced, which then goes into slot k, so the pair is
    	    // swapped. Example: [A, B, C] with B at k = 1 becomes [A, C, B].
    	    Object ob1 = arraylist1.set(k+1, arraylist.get(0));
    	    arraylist1.set(k, ob1);
            initializeList() ;        		    
    	    // Reselecting the moved template at k + 1 keeps it selected, so repeated clicks keep
    	    // moving it down.
    	    jList1.setSelectedIndex(k+1);
    	}
    	}
    }

//------ moveUp() ---
    
    private void moveUp()
    {
    	List arraylist = jList1.getSelectedValuesList();
        if( arraylist.size ()  ==  1)
        {
	    	List arraylist1 = templateList;
    		int k = arraylist1.indexOf(arraylist.get(0));
	        // k > 0 keeps the first template in place and also skips -1 for a value that is not
	        // found.
	        if( k>0 )
	        {
    	    	// Swaps with the upper neighbour. Example: [A, B, C] with C at k = 2 becomes [A,
    	    	// C, B], and index 1 is then reselected.
    	    	Object ob1 = arraylist1.set(k-1, arraylist.get(0));
        		arraylist1.set(k, ob1);
            	initializeList() ; 
              	jList1.setSelectedIndex(k-1);
    		}
    	}
    }
}
