/*
 * Shows a non-modal dialog that plots each visible extracted object as a point at its position,
 * coloured by one chosen measurement through a colour lookup table, with an optional log or square
 * transfer function. loadScatterChart builds a three-column table from the object-extract layer's
 * graphics and installs it as the chart's data. It then calls updateColorModel and
 * updateDesignPlot, which act on that data, so the table must exist before either runs. The
 * parameter combo rebuilds the whole table, the LUT and function combos rebuild only the colour
 * model, and the icon combos change only the point style. Buttons save the chart, open a
 * one-parameter histogram, resize the dialog to the image's aspect ratio, or close through the
 * owning view.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.JFCChart;
import com.infragistics.ultrachart.core.colormodel.IColorModel;
import com.infragistics.ultrachart.data.IChartData;
import com.infragistics.ultrachart.resources.DefaultConstants;
import com.infragistics.ultrachart.resources.appearance.ScatterChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;
import com.infragistics.ultrachart.resources.appearance.TooltipAppearance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.elrito.ChartFiler;
import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.classif.SingleParameterRangeDialog;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.MeasurementsAdapter;

public class MappingPlot extends JDialog {
	
	private ObjectExtractView objectExtractView;

	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelChangeCanal = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private JButton jButtonSaveHisto = new JButton();
	private JFCChart jFCChart1 = new JFCChart();
	private JPanel jPanelHistoOption = new JPanel();
	private GridBagLayout gridBagLayout4 = new GridBagLayout();
	/**
	 * Not created here: the constructor takes it from the object-extract layer's parameter
	 * manager, and its selected index is used directly as the measure index.
	 */
	private JComboBox jComboParameter;
	private JLabel jLabelPara = new JLabel();
	private JLabel jLabelIconType = new JLabel();
	private JComboBox jComboIconSize = new JComboBox<>();
	private JComboBox jComboIconType = new JComboBox<>();
	private JLabel jLabelIconSize = new JLabel();
	private JButton jButtonHisto = new JButton();
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel jPanel2 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JComboBox jComboBoxLut = new JComboBox<>();
	private JLabel jLabelLut = new JLabel();
	private JLabel jlabelLUT = new JLabel();
	private JComboBox jComboBoxTransFct = new JComboBox<>();
	private JLabel jLabel1 = new JLabel();
	private JButton jButtonFitToScreen = new JButton();

	/**
	 * A combo change fires both a DESELECTED and a SELECTED event, so reacting only to SELECTED
	 * gives one update per change; the same holds for the two listeners below.
	 */
	private ItemListener itemListenerModelColor = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED){
			updateColorModel();
		}
	};

	private ItemListener itemListenerDesign = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED){
			updateDesignPlot();
		}
	};

	private ItemListener parameterListener = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED){
			updateHistogramPlot();
		}
	};
	
	/**
	 * Constructor
	 */
    public MappingPlot(String title, ObjectExtractView objectExtractView) {
		super(JMVisionWin.getInstance(), title, false);
		this.objectExtractView = objectExtractView;
		
		// The parameter combo comes from outside this dialog, so dispose must remove the listener
		// that jbInit adds to it.
		jComboParameter = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager().getJComboParametersForVolatileTool();
			
		// Point sizes 1 to 20; index 2 preselects size 3.
		Integer[] sizeName =new Integer[20];
        for (int i =0; i < sizeName.length; i++) sizeName[i]= i+1;
		InitializeCombobox.setList(jComboIconSize, sizeName);
		// Default selections are set before jbInit attaches the listeners, so no redraw fires
		// before the chart has data.
		jComboIconSize.setSelectedIndex(2);

		InitializeCombobox.setList(jComboIconType, ScatterPlot.icon);
		// Index 3 becomes icon type 5 in updateDesignPlot, which adds 2 to the index.
		jComboIconType.setSelectedIndex(3);

        InitializeCombobox.setList(jComboBoxLut, ObjectColorize.ChoiceList);
        // The LUT index picks the colour table; the function index is read by ValueColorModel as 1
        // for log, 2 for square and anything else for no transform.
        InitializeCombobox.setList(jComboBoxTransFct, PaintObjects.transfertFct);
        
		jbInit();
 		
		// Must follow jbInit: loadScatterChart ends in updateColorModel, which reads the data
		// source it has just set on the chart.
		updateHistogramPlot();

		pack();
	}

	private void jbInit() {
		panel1.setLayout(borderLayout1);
		jPanelChangeCanal.setLayout(gridBagLayout2);
			
		jComboParameter.addItemListener(parameterListener);
		
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(e -> closeWin());
		jButtonSaveHisto.addActionListener(e -> saveHistogram());
		jButtonSaveHisto.setText("Save Mapping Plot");
		jPanelHistoOption.setLayout(gridBagLayout4);

		jFCChart1.setChartType(6);
		TitleAppearance tabTitleBottom1 = new TitleAppearance("Copyright 2003 Infragistics Inc.", "SansSerif",	26, 5,5,5,5, new Color(0,0,0), 201227);
 		jFCChart1.setTitleBottom(tabTitleBottom1);
 		jFCChart1.setTooltips(new TooltipAppearance(null, null,null, null, null, null, null, 347920644));
		
		jLabelPara.setText("Parameter :");
		jLabelIconType.setText("Icon :");
		jLabelIconType.setVerifyInputWhenFocusTarget(true);
		jComboIconSize.addItemListener(itemListenerDesign);
		jComboIconType.addItemListener(itemListenerDesign);
		jLabelIconSize.setText("Size :");
		jButtonHisto.setFont(FontTools.getSmallFont());
		jButtonHisto.setText("Histogram");
		jButtonHisto.addActionListener(e -> showHistogram());
		jPanel1.setLayout(borderLayout2);
		jPanel2.setLayout(gridBagLayout1);
		jComboBoxLut.addItemListener(itemListenerModelColor);
		jComboBoxLut.setFont(FontTools.getSmallFont());
		jLabelLut.setText("LUT :");
		jComboBoxTransFct.setFont(FontTools.getSmallFont());
		jComboBoxTransFct.addItemListener(itemListenerModelColor);
		jLabel1.setText("Function :");
		jLabel1.setFont(FontTools.getSmallFont());
		jButtonFitToScreen.addActionListener(e -> fitToScreen());
		jButtonFitToScreen.setText("Constrain Proportions");
		jButtonFitToScreen.setFont(FontTools.getSmallFont());
		getContentPane().add(panel1);
		panel1.add(jPanelChangeCanal,     BorderLayout.SOUTH);
		// Bottom row, columns 0 to 3: Histogram, Constrain Proportions, Save, Close; only the Save
		// column has weightx 1, so it absorbs extra width.
		jPanelChangeCanal.add(jButtonClose,                             new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 25), 0, 0));
		jPanelChangeCanal.add(jButtonSaveHisto,						      new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
						    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		jPanelChangeCanal.add(jButtonHisto,                             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 25, 10, 25), 0, 0));
		jPanelChangeCanal.add(jButtonFitToScreen,                             new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 20), 0, 0));
		// Top-left panel: row 0 holds icon type and size, row 1 holds the parameter combo.
		jPanelHistoOption.add(jLabelPara,               new GridBagConstraints(0, 1,2, 1, 0.0, 0.0
						    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 7, 0), 0, 0));
		jPanelHistoOption.add(jComboIconSize,               new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanelHistoOption.add(jLabelIconType,               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
		jPanelHistoOption.add(jComboParameter,                       new GridBagConstraints(2, 1, 4, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 7, 0), 0, 0));
		jPanelHistoOption.add(jComboIconType,               new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanelHistoOption.add(jLabelIconSize,              new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 15, 0, 0), 0, 0));
		panel1.add(jFCChart1, BorderLayout.CENTER);
		panel1.add(jPanel1,   BorderLayout.NORTH);
		jPanel1.add(jPanelHistoOption, BorderLayout.WEST);		
		jPanel1.add(jPanel2, BorderLayout.EAST);
		// The colour-strip label sits on row 1 across four columns, under the LUT and function
		// combos.
		jPanel2.add(jlabelLUT,                                          new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 25, 7, 5), 0, 0));
		jPanel2.add(jComboBoxTransFct,                                    new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 4, 0, 5), 0, 0));
		jPanel2.add(jLabel1,                                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 15, 0, 0), 0, 0));
		jPanel2.add(jLabelLut,                                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7,20, 0, 0), 0, 0));
		jPanel2.add(jComboBoxLut,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));		
	}

	protected void processWindowEvent(WindowEvent e) {
		// closeWin lets the owning view close this dialog; super is still called afterwards for
		// the default closing behaviour.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWin();
		}
		// Important : call super class method.
		super.processWindowEvent(e);
	}
	
	public void dispose(){
		// Detaches from the shared parameter combo so its later selections no longer redraw this
		// dialog.
		jComboParameter.removeItemListener(parameterListener);
		super.dispose();
	}
	
	private void closeWin() {
		objectExtractView.killCurrentDialogWin();
	}
	
	public void updateHistogramPlot(){
		loadScatterChart();
	}
		
	void saveHistogram() {
		ChartFiler manage = new ChartFiler(this);
		// The file name is the top title text, which loadScatterChart sets to "Mapping of" plus
		// the parameter name.
		manage.saveChart(jFCChart1, jFCChart1.getTitleTop().getText());
	}

	/**
	 * Load color model
	 */
	public void updateColorModel() {
		// The colour table for the selected LUT entry is drawn as a strip in which colour k fills
		// the one-pixel column at x = k, 30 pixels high.
		Color[] color = ObjectColorize.getLutfromList(jComboBoxLut.getSelectedIndex());
		// generate a BufferedImage of the colormap
		BufferedImage image = new BufferedImage(256, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D)image.createGraphics();
        for (int k = 0; k<color.length; k++){
            g.setPaint(color[k]);
            g.fillRect(k, 0, 1, 30);
        }
        jlabelLUT.setIcon(new ImageIcon(image));
        // The cast requires the chart's current data source to be the SimpleTableModel installed
        // by loadScatterChart; a new ValueColorModel is built each time so that it reads the
        // current function combo and data range.
        jFCChart1.setColorModel(new ValueColorModel((SimpleTableModel)jFCChart1.getData().getDataSource(), color));
 	}
	
	public void updateDesignPlot(){
		// The selected item is the size itself, an Integer from 1 to 20, not an index.
		int size = ((Integer)jComboIconSize.getSelectedItem()).intValue();
	    int type = jComboIconType.getSelectedIndex()+2;
		int flag = ScatterChartAppearance.toFlag(type, size, false,false,0,0,false, false);
		jFCChart1.setScatterChart(new ScatterChartAppearance(0,1,1, flag, null));		
	}
	
	private void loadScatterChart() {
		ThumbnailView thumb = objectExtractView.getImageFrame().getThumbOption();
		// Each element is cast to ClassGraphic below, so the layer's graphics list must hold only
		// ClassGraphic objects.
		List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
		MeasurementsAdapter measurementsAdapter = objectExtractView.getImageFrame().getCalibData().getMeasurementsAdapter(objectExtractView.getImageFrame().getSettingsData().isCal2keepPos(), objectExtractView.getImageFrame().getSettingsData().isCal2upAxis(), objectExtractView.getImageFrame().getMainImgBound().height);

		int selectedCol = jComboParameter.getSelectedIndex();
		
		// Capacity is the count of all graphics, though only visible ones are added.
		Vector<Object[]> col = new Vector<Object[]>(graphics.size());
		for (Object graphic : graphics) {
			ClassGraphic graph = (ClassGraphic)graphic;
			// Objects whose class is hidden in the thumbnail options are skipped and get no point.
			if (thumb.isObjectsExtractClassVisible(graph.getClassId())){
				List<Double> param = graph.getContour().getParameters();
				BlobsStat blob = new BlobsStat(graph, measurementsAdapter);

				// The first two contour parameters, offset by the bounds origin, give x and y,
				// with y negated; the third entry is the selected measurement, which
				// ValueColorModel reads from column 2.
				Object values[] = {param.get(0)+graph.getBounds().x, -param.get(1)-graph.getBounds().y, blob.getOneMeasure(selectedCol)};

				col.addElement(values);
			}
		}
		// Column names are only labels; the colour model refers to the measurement by column index
		// 2.
		jFCChart1.getData().setDataSource(new SimpleTableModel(new String[]{"1","2","3"}, col.toArray(new Object[col.size()][])));

		// Colour model before design: both work on the new table, and the colour model needs it to
		// find the measurement range.
		updateColorModel();
		updateDesignPlot();

 		jFCChart1.setTitleTop(new TitleAppearance("Mapping of "+ jComboParameter.getSelectedItem().toString(), "SansSerif",	30, 5,5,5,5, new Color(0,0,0), 0x2A0B));		
	}
	
	
	void showHistogram(){

        List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
		// Collects the visible objects for the selected parameter and opens them in a separate
		// histogram window, centred on screen.
		Object[] objects = SingleParameterRangeDialog.getVisiblleObjectsFromSelectedParams(jComboParameter.getSelectedIndex(), graphics, objectExtractView.getImageFrame().getThumbOption()).toArray();
		String title = "Histogram of "+ jComboParameter.getSelectedItem().toString();
		OneParameterHistogram histo = new OneParameterHistogram(title, objects);
		JMVUtils.showCenterScreen(histo);
	}
	
	 /**
	  * Colours each point by its row's measurement rather than by the dataValue the chart passes,
	  * mapping the transformed value linearly across the colour table.
	  */
	 class ValueColorModel implements IColorModel {
	    double[] minAndMax = {0,0};
	    double bin = 1.0;
	    int transfer = 0;
	    Color[] color;
	    SimpleTableModel model;
	
	    public ValueColorModel(SimpleTableModel model, Color[] color) {
	        this.model = model;
	        this.color = color;
			// The min and max of the measurement column set the range spread over 256 colour
			// steps.
			Object[] obj = ParameterHistogram.getColumnValues(model, 2);
			minAndMax = ParameterHistogram.getMinAndMaxFromSelectedParams(obj);

	        transfer = jComboBoxTransFct.getSelectedIndex(); 
	        // A log transform maps the bounds and every value by Math.log.
	        if (transfer == 1){
	        	minAndMax[0] = Math.log(minAndMax[0]);
	        	minAndMax[1] = Math.log(minAndMax[1]);
	        } else if (transfer == 2) {
	        	// Squared bounds are taken over the whole range, so a range spanning zero starts at
	        	// zero and the larger square is always the maximum.
	        	double lo = minAndMax[0], hi = minAndMax[1];
	        	minAndMax[0] = (lo <= 0 && hi >= 0) ? 0 : Math.min(lo*lo, hi*hi);
	        	minAndMax[1] = Math.max(lo*lo, hi*hi);
	        }
	        // Width of one colour step: for a range 0 to 512, bin = 2.
	        bin = (minAndMax[1]-minAndMax[0])/256.0;
	     }

	     public int getAlpha() {
	        return DefaultConstants.D_COLOR_ALPHA;
	     }
	
	     public Color getFillColor(int row, int column, double dataValue) {
	         // Applies the same transform as the constructor so values and bounds share one scale.
	         double val = ((Number)model.getValueAt(row, 2)).doubleValue();
 	         if (transfer == 1){
	         	val = Math.log(val);
	         } else if (transfer == 2) {
	        	 val *= val;
	         }
 
	    	 // Index = (val - min) / bin - 0.5, truncated toward zero: with min 0 and bin 2, val
	    	 // 100 gives 49.5, so index 49; val at min gives -0.5, cast to 0; val at max gives
	    	 // 255.5, so 255. If every value is equal, bin is 0, the quotient is NaN and the cast
	    	 // yields 0.
	    	 return new Color( this.color[ (int)((val-minAndMax[0])/bin-0.5)].getRGB());
	     }
	
	     public Color getOutlineColor(int row, int column, double dataValue) {
	        return Color.black;
	     }
	
	     /**
	      * No chart data is stored here; values come from the table passed to the constructor.
	      */
	     public void setData(IChartData dataModel) {
	     }
	
	     public IChartData getData() {
	        return null;
	     }
	    
	    
	}
	 
	 void fitToScreen() {
		 Dimension dim =jFCChart1.getSize();
		 // Nothing is resized while the chart has no height, such as before layout.
		 if (dim == null) return;
		 if (dim.height <= 0) return;
			Dimension screen = WinUtil.getScreenSize();
			// A 50-pixel margin is kept inside the screen size.
			screen.width -= 50; screen.height -= 50;  
	        Dimension window = this.getSize();
	        // Space taken by everything but the chart, with a further 30 pixels taken off the
	        // height.
	        int winWidth = window.width - dim.width; int winHeight = window.height - dim.height-30; 

	        int imgHeight = objectExtractView.getImageFrame().getImageCanvas().getDisplayedImgage().getHeight();
	        int imgWidth  = objectExtractView.getImageFrame().getImageCanvas().getDisplayedImgage().getWidth(); 
	        this.setLocation(0, 0);      
	        // Compares the chart area the screen allows with the displayed image's aspect ratio.
	        // Example: 1850 by 930 available (ratio 1.99) against an 800 by 600 image (1.33) takes
	        // the first branch, giving width 930 * 800 / 600 = 1240 and the full screen height.
	        if (((float)(screen.width-winWidth)/(screen.height-winHeight)) > (float)imgWidth/imgHeight){
	        	int ratioWidth = (int)(((float)(screen.height-winHeight)*imgWidth/imgHeight));
	        	this.setSize(ratioWidth, screen.height);		        		
	        } else {
	        	int ratioHeight = (int)(((float)(screen.width-winWidth)*imgHeight/imgWidth));
	        	this.setSize(screen.width, ratioHeight);		        	
	        }
	 }

}
