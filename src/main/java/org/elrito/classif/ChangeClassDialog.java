/*
 * A modal dialog that reassigns a Classable item to another class chosen from a list of ClassData.
 * The constructor fills the combo box from dataList, shows the item's current class name in a
 * label, then builds the layout. Any later selection in the combo box marks the dialog as changed.
 * OK writes the chosen class id and color to the item. Closing the window with pending changes
 * first asks whether to save them.
 */
package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.elrito.JMVisionWin;
import org.elrito.classif.data.ClassData;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

public class ChangeClassDialog extends JDialog {
	
	
	/**
	 * The item being reclassified. Its class id is read to find the current class name, and
	 * applyOk overwrites its class id and paint.
	 */
	private Classable graph;
	private List<ClassData> dataList;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JComboBox<ClassData> jComboBoxComponents = new JComboBox<ClassData>();
	private JPanel jPanelChange = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel jLabelchange = new JLabel();
    private boolean hasChanged = false;
    /**
     * Flags only SELECTED events. The flag is never reset, so picking a class and then returning
     * to the first one still counts as a change.
     */
    private ItemListener itemListener = e-> {
		            if( e.getStateChange() == ItemEvent.SELECTED )
		            {
		                hasChanged = true;
		            }
		};
    private JLabel jLabelReplace = new JLabel();
	private JLabel jLabelOldClass = new JLabel();
	
	public ChangeClassDialog(Classable graph,List<ClassData> dataList ) {
		super( JMVisionWin.getInstance(), "Class Properties", true);
		this.graph = graph;
		this.dataList = dataList;
		JMVUtils.setPreferredWidth(jComboBoxComponents , 185);
		if (dataList != null && dataList.size() >0){
			// The combo box is filled before jbInit registers the item listener, so any selection
			// made while populating it does not set hasChanged.
			InitializeCombobox.setList(jComboBoxComponents , dataList.toArray() );
		}
		// Only the "Replace" label is set from the current class. The combo box selection is left
		// as the population step leaves it.
		this.iniSelectedComponent();
		jbInit();
		pack();
	}
	
	private void jbInit() {

		panel1.setLayout(borderLayout1);
		JMVUtils.setPreferredWidth(jLabelOldClass, 185);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> applyOk());
		
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e  -> quitWithoutSaving());
		jPanel1.setLayout(gridBagLayout1);
		jPanelChange.setLayout(gridBagLayout2);
		jComboBoxComponents.addItemListener(itemListener);
		jLabelReplace.setFont(FontTools.getNormalBold());
		jLabelchange.setFont(FontTools.getNormalBold());
		jLabelReplace.setText("Replace :");
		jLabelchange.setText("With :");
		getContentPane().add(panel1);
		jPanel1.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 15, 15), 0, 0));
		jPanel1.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 25), 0, 0));
		panel1.add(jPanelChange,  BorderLayout.CENTER);
		// Rows 0 and 2 of the grid hold the "Replace" and "With" pairs. Row 1 is left empty.
		jPanelChange.add(jLabelchange, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
		jPanelChange.add(jLabelOldClass, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(25, 2, 0, 15), 0, 0));
		this.getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);
		jPanelChange.add(jLabelReplace, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0), 0, 0));
		jPanelChange.add(jComboBoxComponents, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 0, 15), 0, 0));
	}

    @Override
	protected void processWindowEvent( WindowEvent e )
    {
	    // The prompt runs before the superclass handles the closing event, so the user can answer
	    // before the default close behaviour applies.
	    if( e.getID() == WindowEvent.WINDOW_CLOSING )
	    	closeWin();
        super.processWindowEvent( e );
	}

    private void closeWin()
    {
        // If the confirmation is dismissed without a yes or no answer, neither branch runs and
        // nothing is applied or disposed here.
        if( hasChanged )
        {
        	int response = JOptionPane.showConfirmDialog(this, "Do you want to save changes ?","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
        	if  (response == JOptionPane.YES_OPTION ) {
        		applyOk();
        		
        	} else if  (response == JOptionPane.NO_OPTION) quitWithoutSaving();
        }
        else
            quitWithoutSaving();
    }
    
    public void quitWithoutSaving(){
    	this.dispose();
    }
    
    protected void applyOk(){
    	// With no list, or with nothing selected, the item keeps its class and paint, but the
    	// dialog is still disposed.
    	if (dataList!=null) {
    		ClassData data = (ClassData) jComboBoxComponents.getSelectedItem();
    		if (data != null) {
	    		// The class id and the paint both come from the same selected entry, so the item's
	    		// color stays consistent with its new class.
	    		graph.setClassId(data.getIdClass());
	    		graph.setPaint(data.getColor());	
    		}
    	} 
    	this.quitWithoutSaving();
    	
    }
    
    protected void iniSelectedComponent(){
    	if (dataList != null) {
    		ClassData data = null;
	        // A linear search that stops at the first ClassData whose id equals the item's class
	        // id. If none matches, the label stays blank.
	        for (ClassData data2 : dataList) {
				if (graph.getClassId() == data2.getIdClass()){
					data =data2;
					break;
				}
			}
	        
	        if ( data != null) 
	        	jLabelOldClass.setText(data.getName());
	        
    	} 
    }
}
