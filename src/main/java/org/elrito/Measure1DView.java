/*
 * Panel that shows the measurements of the selected 1D drawing of an ImageFrame in a two-column
 * parameter/value table. It also has buttons to open a profile plot and to edit or delete all 1D
 * drawings together. setLine recomputes the table from the frame's calibration and settings, and
 * refreshes the profile plot if that window is open. The profile window is held in one field, so
 * at most one exists at a time. kill or closeAdditionalWindow dispose it, as the Killer interface
 * requires.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import org.elrito.graphic.AllMeasureDialog;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.DragLayer;
import org.elrito.graphic.measure.Measure1DAnalyse;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.ProfilePlot;
import org.elrito.tools.SimpleTableModel;
import org.elrito.ui.TableNumberRenderer;

/**
 * Class to display 1D measure and create profile window
 */
public class Measure1DView extends JPanel implements Killer{

	private ImageFrame imageFrame;
	
    /**
     * Profile plot window. It is null while no window is open, and both the Show Profile button
     * and setLine test for that before using it.
     */
    private ProfilePlot	  profile = null;
	private JPanel        jPanelLineResult = new JPanel();
	private JButton       jButtonEditAll = new JButton();
	private JButton       jButtonOpenProfile = new JButton();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JPanel        jPanelAll = new JPanel();
	private JButton       jButtonDeleteAll = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private BorderLayout  borderLayout1 = new BorderLayout();
    private JTable		  jtable;
    private JScrollPane   jScrollPane1 = new JScrollPane();
    private JPanel        jPanel1 = new JPanel();
    private FlowLayout    flowLayout1 = new FlowLayout();
    
    /**
     * Components are built at once; an exception from jbInit is only printed, so construction
     * never fails but the panel may be partly built.
     */
    public Measure1DView(ImageFrame imageFrame) {
    	this.imageFrame = imageFrame;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Layout: the Selected Drawing panel takes row 0 and grows both ways, with the table in its
     * centre and Show Profile below it. The All Drawings panel, holding Edit and Delete, takes row
     * 1 and only stretches horizontally.
     */
    private void jbInit() throws Exception
    {
        jPanelLineResult.setBorder(new TitledBorder("Selected Drawing"));
        jPanelLineResult.setLayout(borderLayout1);
        jButtonEditAll.addActionListener(e -> jButtonEditAll_actionPerformed(e));
        jButtonOpenProfile.setText("Show Profile");
        jButtonOpenProfile.addActionListener(e -> jButtonOpenHisto_actionPerformed(e));
        jButtonEditAll.setText("Edit");
        jButtonEditAll.setToolTipText("Edit the common properties from all the 1D "
                +"drawings");
        jPanelAll.setBorder(new TitledBorder("All Drawings"));
        jPanelAll.setLayout(gridBagLayout3);
        jButtonDeleteAll.setToolTipText("Delete all the 1D drawings");
        jButtonDeleteAll.setText("Delete");
        jButtonDeleteAll.addActionListener(e -> jButtonDeleteAll_actionPerformed(e));
        
        jScrollPane1.setPreferredSize(new Dimension(220, 80));
        // The table starts with an empty model; setLine replaces it once a segment is measured.
        jtable = NoteView.createMultipleRenderingTable(new SimpleTableModel(null,null));
        jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        jtable.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jtable);
        jPanel1.setLayout(flowLayout1);
        jPanelLineResult.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonOpenProfile, null);
        setLayout(gridBagLayout1);
        jPanelAll.add(jButtonEditAll,
                  new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 5, 5, 0), 0, 0));
        jPanelAll.add(jButtonDeleteAll,
                  new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 5, 5, 5), 0, 0));
        add(jPanelLineResult,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            add(jPanelAll,   new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        jPanelLineResult.add(jScrollPane1, BorderLayout.CENTER);

    }

   /**
    * set the measure for the segment
    * @param segment segment to analyse
    */
    public void setLine(AbstractDragGraphic segment) 
    {
        // The adapter converts pixel measurements into calibrated values, using the keep-position
        // and up-axis settings and the main image height.
        MeasurementsAdapter adapter = imageFrame.getCalibData().getMeasurementsAdapter(
                imageFrame.getSettingsData().isCal2keepPos(),  imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        Measure1DAnalyse table = new Measure1DAnalyse(segment, adapter);
        
        boolean[] select = imageFrame.getSettingsData().getMeas1D2SelectMeasures();
        // With no measure selection, or a segment whose length is below 1, the method returns
        // early. The table then keeps its previous rows and the profile plot is not updated.
        if (select == null || table.getSegmentLength() < 1.) {
            return;
        }

        // mLen is the number of selected measures, passed to the analysis together with the
        // selection flags.
        int mLen = MeasureInfos.getNumberOfMeasures(select);
        // The value column header carries the calibration unit, e.g. "Value (mm)".
        String[] columnNames = {"Parameter", "Value ("+imageFrame.getCalibData().getUnit()+")"};
        
        jtable.setModel(new SimpleTableModel(columnNames, createRows(table.getMeasure1DAnalyse(select, mLen))));
        // The number renderer is set after setModel because, by default, a new model recreates the
        // table columns and would drop an earlier renderer.
        jtable.getColumnModel().getColumn(1).setCellRenderer(new TableNumberRenderer());
        
        NoteView.createTableHeaders(jtable);
        
        // An open profile window is switched to the newly measured segment.
        if(profile!=null) profile.updateHistogram(segment); 
   }
    
    /**
     * Create object [][] for table model
     */
    public Object[][] createRows(ArrayList tableResult) { 
    	// Each row pairs the j-th label of the selected 1D measures with the j-th value of
    	// tableResult. tableResult therefore needs at least as many entries as there are labels,
    	// or get throws IndexOutOfBoundsException. For example, three selected measures give a 3x2
    	// array.
    	boolean[] select = imageFrame.getSettingsData().getMeas1D2SelectMeasures();
		List list = Measure1DAnalyse.getObjectMeasureList(select);
		Object[][] result = new Object[list.size()][];
		for (int j = 0; j < result.length; j++) {
			result[j] = new Object[2];
			result[j][0] = list.get(j);
			result[j][1] = tableResult.get(j);
		}
		return result;
	}
 
     /* (non-Javadoc)
      * @see org.elrito.Killer#kill()
      */
     public boolean kill(){
     	// Closing the panel disposes only the profile window and always reports success.
     	return closeAdditionalWindow();
     }

   public void killProfileWin() {
        if (profile != null) {
            // The field is cleared after dispose, so the next Show Profile click builds a new
            // window.
            profile.dispose();
            profile = null;
        }
    }

   
   /* (non-Javadoc)
    * @see org.elrito.Killer#closeAdditionalWindow()
    */
   public boolean closeAdditionalWindow(){
       killProfileWin();
       return true;
   }
   
   void jButtonOpenHisto_actionPerformed(ActionEvent e)
   {
       // Clicks while the window exists do nothing, which keeps at most one profile window open.
       if (profile == null)
       {
           profile = new ProfilePlot(this,
           "Profile");
           JMVUtils.showCenterScreen(profile);
       }

   }
   
   void jButtonEditAll_actionPerformed(ActionEvent e) {
	    // The edit dialog opens only when the 1D measure layer holds at least one graphic; the 2D
	    // view makes the same call with true instead of false.
	    if(imageFrame.getDrawObject().getCanvas().getMeasure1DLayer().getGraphics().size()>0)
        {
	        JDialog rc = new AllMeasureDialog(imageFrame, false);
	        JMVUtils.showCenterScreen(rc);
        }
    }
    /**
     * get imageframe from the 1D element
     */
    public ImageFrame getImageFrame() {
		return imageFrame;
   }
   void jButtonDeleteAll_actionPerformed(ActionEvent e)
   {
       DragLayer seg1D = imageFrame.getDrawObject().getCanvas().getMeasure1DLayer();
       // An empty layer skips the question entirely; otherwise every 1D graphic is removed only
       // after the user confirms.
       if(seg1D.getGraphics().size()>0)
       {
           int res = JOptionPane.showConfirmDialog(jButtonDeleteAll,
           "All 1D drawings will be deleted !\nDo you want to continue ?",
           "Delete 1D Drawing", JOptionPane.YES_NO_OPTION,
           JOptionPane.WARNING_MESSAGE);
           // Any answer but Yes, including closing the dialog, leaves the drawings in place.
           if (res == JOptionPane.YES_OPTION)
           {
               seg1D.deleteAllGraphic();
           }
       }
   }

}
