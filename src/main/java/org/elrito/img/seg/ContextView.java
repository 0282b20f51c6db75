/*
 * Lists, adds and deletes context measures of an image, taken from the configuration parameters at
 * index 1 of the object-extract layer's additional-parameters manager. Add asks for a name and
 * opens a ContextDialog on this page. Delete, by button or Delete key, asks for confirmation and
 * then removes each selected entry from that configuration list and from the parameter list at the
 * same index in every graphic's contour. The list is rebuilt afterwards.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import org.elrito.ImageFrame;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.AbstractParameterPage;
import org.elrito.graphic.measure.ContextDialog;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

public class ContextView extends AbstractParameterPage
{
	
	public static final String pageName="Context";
	/**
	 * Multiple-interval selection lets one delete remove several measures; because the list uses
	 * this model, emptiness can be tested on it directly.
	 */
	private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
	private ImageFrame imageFrame;

	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JList jList1 = new JList();
	private JButton jButtonDelete = new JButton();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonAdd = new JButton();
	private Border titledBorder1 ;

	public ContextView(ImageFrame imageFrame)
	{
		this.setTitle(pageName);
		this.imageFrame=imageFrame;
		// Exceptions from building the page or filling the list are only printed, and the
		// constructor still returns.
		try
		{
			jbInit();
			initialize();
			initializeList();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		titledBorder1 = BorderFactory.createEmptyBorder(10,5,10,5);
		selctedModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.setOpaque(false);
		this.setLayout(borderLayout1);
		
		// The Delete key is bound on release and, like the button, goes through the delete that
		// asks for confirmation.
		jList1.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"),"deleteCurItem");
		jList1.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem")
		{
		        public void actionPerformed(ActionEvent evt)
		        {
		        	deleteSelectedComponents();
		        }
		});
		
		jButtonDelete.addActionListener((ActionEvent e) ->
		    {
		        deleteSelectedComponents();
		    });
		jButtonDelete.setText("Delete");
		jButtonDelete.setFont(FontTools.getVerySmallFont());
		jButtonAdd.addActionListener((ActionEvent e) ->
		    {
		        add();
		    });
		jButtonAdd.setText("Add");
		jButtonAdd.setFont(FontTools.getVerySmallFont());
		jScrollPane1.setPreferredSize(new Dimension(200, 100));
		jPanel1.setLayout(gridBagLayout2);
		jList1.setBorder(titledBorder1);
		jList1.setSelectionModel(selctedModel);
		jPanel1.setOpaque(false);
		
		this.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(jButtonAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
		jPanel1.add(jButtonDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
		this.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jList1, null);
		
	}
	protected void initialize()//initialisation des element
	{
		
	}
	/**
	 * The list receives an array copy of the configuration list, so later changes appear only
	 * after this runs again through refreshList or a delete.
	 */
	private synchronized void initializeList()
	{
		jList1.setListData(imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
				.getAddParametersManager().getParameters(1)
				.getConfigParamList().toArray());
		imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager()
					.updateParametersList();
	}
	public void resetoDefaultValues()
	{
		
	}
	public void closeAdditionalWindow()
	{
		
	}
	public void compute()
	{
		
	}
	/**
	 * Returns the selected indices in ascending order, or null when nothing is selected.
	 */
	public int[] getSelectedComponentItem()
	{
		if(!selctedModel.isSelectionEmpty())
		{
			return jList1.getSelectedIndices();
		}
		return null;
	}
	private synchronized void deleteSelectedComponents()
	{
		// An empty selection returns before any prompt, so the public overload is never reached
		// from here with null.
		if(selctedModel.isSelectionEmpty())
		{
			return;
		}
		int response= JOptionPane.showConfirmDialog(this,
				"All the selected context measure(s) will be deleted  !\n         Do you want to continue ?",
				"Delete Context",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
		if(response==JOptionPane.YES_OPTION)
		{
			deleteSelectedComponents(getSelectedComponentItem());
		}
		
	}
	/**
	 * Indices are handled from last to first so that each removal does not shift the ones still to
	 * come. For {1, 3}, index 3 goes first and then 1; front to back, removing 1 would move the
	 * old entry 3 to position 2. Each graphic's contour list is cut at the same index as the
	 * configuration list, which keeps the two aligned entry for entry.
	 */
	public synchronized void deleteSelectedComponents(int[] selected)
	{
		ObjectLayer layer=imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
		for(int i=selected.length-1;i>=0;i--)
		{
			for (Object o : layer.getGraphics())
			{
				ClassGraphic graphic=(ClassGraphic)o;
				graphic.getContour().getAddParameters(1).remove(selected[i]);
			}
			imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager().getParameters(
						1).getConfigParamList().remove(selected[i]);
		}
		initializeList();
		
	}
	void add()
    {
        String name = (String) JOptionPane.showInputDialog(this,"Context Name: ",
                "Add Context Parameter", JOptionPane.PLAIN_MESSAGE, null, null, null);
        // A cancelled prompt gives null and a blank name is rejected; in both cases no dialog
        // opens.
        if (name != null && !name.trim().equalsIgnoreCase(""))
        {
        	ContextDialog dialog=new ContextDialog(this, name);
        	JMVUtils.showCenterScreen(dialog);
        }
    }
	public ImageFrame getImageFrame()
	{
		return imageFrame;
	}


	/**
	 * Public entry for rebuilding the list after the configuration list has changed outside this
	 * page.
	 */
	public void refreshList()
	{
		initializeList();
	}


}
