/*
 * Panel that shows the measurements of the selected 2D drawing of an ImageFrame in a
 * parameter/value table. It also has buttons to open an image histogram window and to edit or
 * delete all 2D drawings together. updateHistogramFrame recomputes the table from the drawing's
 * filled shape and colour, using the frame's calibration and settings. It then refreshes the
 * histogram if its window is open. The histogram window lives in one field, exists at most once at
 * a time, and is disposed by kill or closeAdditionalWindow for the Killer interface.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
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
import org.elrito.graphic.measure.Measure2DAnalyse;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.tools.ImageHistogramPlot;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.SimpleTableModel;
import org.elrito.ui.TableNumberRenderer;

/**
 * Class to display 2D measure and create histogram window
 */
public class Measure2DView extends JPanel implements Killer{

	private ImageFrame imageFrame;
    
   private JPanel JPanelHisto = new JPanel();
   /**
    * Histogram window. It is null while none is open, and both the Show Histogram button and
    * updateHistogramFrame test for that.
    */
   private ImageHistogramPlot histo = null;
   private JButton jButtonOpenHisto = new JButton();
   private GridBagLayout gridBagLayout4 = new GridBagLayout();
   private JButton jButtonEditAll = new JButton();
   private JPanel jPanelAll = new JPanel();
   private JButton jButtonDeleteAll = new JButton();
   private GridBagLayout gridBagLayout5 = new GridBagLayout();
   private BorderLayout borderLayout1 = new BorderLayout();
   private JPanel jPanel1 = new JPanel();
    private JTable		  jtable;
    private JScrollPane   jScrollPane1 = new JScrollPane();
    private FlowLayout    flowLayout1 = new FlowLayout();
    
   /**
    * Builds the same components as the public constructor but leaves imageFrame unset.
    */
   protected Measure2DView() {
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
     * Component setup runs at once; any exception from jbInit is only printed, so construction
     * never fails.
     */
    public Measure2DView(ImageFrame imageFrame) {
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

    private void jbInit() throws Exception
    {
        JPanelHisto.setLayout(borderLayout1);
        setLayout(gridBagLayout4);
        setOpaque(true);
        JPanelHisto.setBorder(new TitledBorder("Selected Drawing"));
        jButtonOpenHisto.setText("Show Histogram");
        // The icon is read from the classpath. If the resource is absent, getResource yields null
        // and the ImageIcon constructor throws. The constructor's catch then prints the exception,
        // and the rest of the setup is skipped.
        jButtonOpenHisto.setIcon(new ImageIcon(getClass().getResource("/icon16/chart.png")));
        jButtonOpenHisto.addActionListener(e -> jButtonOpenHisto_actionPerformed(e));
        jButtonEditAll.setToolTipText("Edit the common properties from all the 2D drawings ");
        jButtonEditAll.setText("Edit");
        jButtonEditAll.addActionListener(e -> jButtonEditAll_actionPerformed(e));
        jPanelAll.setLayout(gridBagLayout5);
        jPanelAll.setBorder(new TitledBorder("All Drawings"));
        jButtonDeleteAll.setToolTipText("Delete all the 2D drawings");
        jButtonDeleteAll.setText("Delete");
        jButtonDeleteAll.addActionListener(e -> jButtonDeleteAll_actionPerformed(e));
        
        jScrollPane1.setPreferredSize(new Dimension(220, 80));
        jtable = NoteView.createMultipleRenderingTable(new SimpleTableModel(null,null));
        jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        jtable.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(jtable);
        jPanel1.setLayout(flowLayout1);
        
        // The All Drawings panel sits in grid row 2 with no vertical weight. Above it, the
        // Selected Drawing panel in row 1 takes all extra space, and row 0 stays empty.
        add(jPanelAll, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Weights 0.33 and 0.34 split the row's spare width almost evenly between the Edit and
        // Delete buttons.
        jPanelAll.add(jButtonEditAll,
                new GridBagConstraints(1, 0, 1, 1, 0.33, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        jPanelAll.add(jButtonDeleteAll,
                new GridBagConstraints(2, 0, 1, 1, 0.34, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        
        add(JPanelHisto,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JPanelHisto.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonOpenHisto, null);
        JPanelHisto.add(jScrollPane1, BorderLayout.CENTER);
    }
    
    /**
     * Create object [][] for table model
     */
    public Object[][] createRows(List tableResult) { 
    	// Each row pairs the j-th label of the selected 2D measures with the j-th analysis value,
    	// so tableResult needs at least as many entries as there are labels. For example, two
    	// selected measures give a 2x2 array.
    	boolean[] select = imageFrame.getSettingsData().getMeas2D2SelectMeasures();
		List list = Measure2DAnalyse.getObjectMeasureList(select);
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
		// Closing the panel disposes only the histogram window and always returns true.
		return closeAdditionalWindow();
	}

	/**
	 * Kill the histogram dialog
	 */
	public void killHistoWin() {
		  if (histo != null) {
	            // The field is cleared after dispose, so the next Show Histogram click builds a
	            // new window.
	            histo.dispose();
	            histo = null;
	      }
	}
	
	/**
	 * Update histogram graphic
	 * @param graph
	 */
	public void updateHistogramFrame(AbstractDragGraphic graph){
        // The adapter turns pixel values into calibrated ones, using the keep-position and up-axis
        // settings and the main image height.
        MeasurementsAdapter adapter= imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        // The analysis works on the filled shape and the paint; the paint must be a Color, or the
        // cast throws ClassCastException.
        Measure2DAnalyse tableResult = new Measure2DAnalyse(graph.getFillShape(), adapter, (Color) graph.getPaint());
       
        boolean[] select = imageFrame.getSettingsData().getMeas2D2SelectMeasures();
        // With no measure selection, the table and the histogram are left as they were.
        if(select == null) return;
        int mLen = MeasureInfos.getNumberOfMeasures(select);
        String[] columnNames = {"Parameter", "Value ("+imageFrame.getCalibData().getUnit()+")"};
        // A new model replaces the table contents, and the header shows the calibration unit, e.g.
        // "Value (mm)".
        jtable.setModel(new SimpleTableModel(columnNames, createRows(tableResult.getAnalyse(select, mLen))));
        // The renderer is set after setModel because, by default, a new model recreates the
        // columns and would drop an earlier renderer.
        jtable.getColumnModel().getColumn(1).setCellRenderer(new TableNumberRenderer());
        
    	NoteView.createTableHeaders(jtable);
    	
        if(histo!=null)
        {
            // The histogram region comes from the graphic's plain shape, not from the fill shape
            // used for the table.
            histo.updateHistogram(Measure2DAnalyse.createROI(graph.getShape()));
        }
    }

	   void jButtonOpenHisto_actionPerformed(ActionEvent e)
	   {
	       // Clicks while the window exists do nothing, so at most one histogram window is open.
	       if (histo == null)
	       {
	           histo = new ImageHistogramPlot(this,
	           "Histogram");
	           JMVUtils.showCenterScreen(histo);
	       }

	   }
	   /*
	    * (non-Javadoc)
	    * @see org.elrito.Killer#closeAdditionalWindow()
	    */
	    public boolean closeAdditionalWindow(){
	        killHistoWin();
	        return true;
	    }
	   
	   void jButtonEditAll_actionPerformed(ActionEvent e) {
		    // Editing is offered only when the 2D layer holds graphics; the 1D view makes the same
		    // call with false instead of true.
		    if(imageFrame.getDrawObject().getCanvas().getMeasure2DLayer().getGraphics().size()>0){
	            JDialog rc = new AllMeasureDialog(imageFrame, true);
	            JMVUtils.showCenterScreen(rc);
	        }
	    }
	   
	   /**
	    * Remove all the graphical elements
	    * @param e
	    */
	    
	    void jButtonDeleteAll_actionPerformed(ActionEvent e)
	    {
	        DragLayer seg1D = imageFrame.getDrawObject().getCanvas().getMeasure2DLayer();
	        // An empty layer skips the confirmation; otherwise every 2D graphic is deleted only
	        // after the user agrees.
	        if(seg1D.getGraphics().size()>0)
	        {
	            int res = JOptionPane.showConfirmDialog(jButtonDeleteAll,
	            "All 2D drawings will be deleted !\nDo you want to continue ?",
	            "Delete 2D Drawing", JOptionPane.YES_NO_OPTION,
	            JOptionPane.WARNING_MESSAGE);
	            // Any answer but Yes, including closing the dialog, keeps the drawings.
	            if (res == JOptionPane.YES_OPTION)
	            {
	            	seg1D.deleteAllGraphic();
	            }
	        }
	    }

		public ImageFrame getImageFrame() {
			return imageFrame;
		}
	   

}
