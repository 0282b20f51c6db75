/*
 * Computes a 256-bin histogram of one channel of the displayed image inside the selected
 * measurement ROI, and shows it in a non-modal dialog as a column chart with an optional side
 * table of statistics or bin counts. The constructor fetches the shared channel combo, builds the
 * layout (jbInit), takes the ROI from the selection (initialize), then calls changedChannel.
 * changedChannel sets the chart colors and recomputes through updateHistogramFrame, getHistogram
 * and updateStatistics. updateStatistics fills the table and the chart model for the min/max
 * spinner range. The fields histogram, currentROI and channelselected are the state shared by all
 * these steps.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.JFCChart;
import com.infragistics.ultrachart.core.colormodel.LinearColorModel;
import com.infragistics.ultrachart.resources.appearance.ColorAppearance;
import com.infragistics.ultrachart.resources.appearance.ColumnChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;
import com.infragistics.ultrachart.resources.appearance.TooltipAppearance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Vector;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.elrito.ChartFiler;
import org.elrito.ColorHLSModel;
import org.elrito.ImageFrame;
import org.elrito.ImageManager;
import org.elrito.JMVisionWin;
import org.elrito.Measure2DView;
import org.elrito.NoteView;
import org.elrito.Tools;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.measure.BasicHist;
import org.elrito.graphic.measure.Measure2DAnalyse;
import org.elrito.ui.DataTableFiler;

/**
 * Default histogram plot window. Displays plot histogram of the
 * selected area of the main image<br>
 */
public class ImageHistogramPlot extends JDialog {
	/**
	 * Index selected in jComboBox1. Values 1, 2 and 3 give red, green and blue ramps, 5 gives the
	 * HLS color model, and any other value a gray ramp. It is also passed to ConvertToOneChannel
	 * to pick the band.
	 */
	private int channelselected = 0;
	/* main image histogram data */
	private Histogram histogram;
	/* model holding the histogram abs and ord values */
	private TableModel model = new DefaultTableModel(new Object[1][256], new Object[256]);
	
	private ImageFrame imageFrame;
	
	/**
	 * While null, updateHistogramFrame returns early and no histogram is computed.
	 */
	private ROIShape currentROI;

    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelChangeCanal = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton jButtonClose = new JButton();
    private Measure2DView measure2DOption;
    private JButton jButtonSaveHisto = new JButton();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JPanel jPanelContentHisto = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JLabel jLabel1 = new JLabel();
	private JComboBox jComboBox1;
    private JPanel jPanelChangeCanal1 = new JPanel();
    private JFCChart jFCChart1 = new JFCChart();
    private JLabel jLabelMin = new JLabel();
    private JLabel jLabelMax = new JLabel();
    /**
     * Swing fires both DESELECTED and SELECTED on a change, so the histogram is recomputed only
     * once per change.
     */
    private ItemListener ImageSelectListener = e -> {
        if( e.getStateChange() == ItemEvent.SELECTED )
            changedChannel();
    };
    /**
     * In mode 3 ("All data") the spinners are disabled, so changes are ignored and neither the
     * table nor the chart is refreshed.
     */
    private ChangeListener spinnerListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
            int mode = jComboBox2.getSelectedIndex();
            if(mode!=3){
                updateStatistics();
            }
		}
    };
    private JSpinner jPVSpinMax = new JSpinner();
    private JSpinner jPVSpinMin = new JSpinner();
	private JTable jtable;
    private JButton jButtonSaveStats = new JButton();
	private Component hstrut1 = Box.createHorizontalStrut(10);
	private JLabel jLabelTable = new JLabel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Its indices 0 to 3 drive changeTable, updateStatisticsValue and createHeaders.
	 */
	private JComboBox jComboBox2 = new JComboBox<>(new String[]{"None","Statistics","Data","All data"});

    /**
     * Order matters. The combo is refreshed for the displayed image before the listener is
     * attached. The chart must exist before initialize sets its data source, and changedChannel
     * needs the ROI that initialize reads.
     */
    public ImageHistogramPlot(Measure2DView measure2DOption, String title){
   		super(JMVisionWin.getInstance(), title, false);
		this.measure2DOption = measure2DOption;
		imageFrame = measure2DOption.getImageFrame();
		jComboBox1 = imageFrame.getImageManager().getJComboImgChannelForVolatileTool();
		ImageManager.upadateImageOneChannel(imageFrame.getImageCanvas().getDisplayedImgage(), jComboBox1);
		jComboBox1.addItemListener(ImageSelectListener);
        jbInit();
		initialize();
		changedChannel();
        pack();
    }
	private void jbInit() {
        panel1.setLayout(borderLayout1);
 		panel1.setBorder(BorderFactory.createEmptyBorder(15,15,0,15));
        jPanelChangeCanal.setLayout(gridBagLayout2);
        jButtonClose.setText("Close");
        jButtonClose.addActionListener(e -> closeWin());
        jButtonSaveHisto.addActionListener(e -> saveHistogram());
        jButtonSaveHisto.setText("Save Histogram");
        jPanelContentHisto.setLayout(borderLayout2);
        jLabel1.setText("Image channel :");
        jPanelChangeCanal1.setLayout(gridBagLayout3);
        // The ranges (min 0 to 254, max 1 to 255) keep room for min < max, which updateStatistics
        // also enforces.
        JMVUtils.setNumberModel(jPVSpinMin, 0, 0, 254, 1);
        jPVSpinMin.addChangeListener(spinnerListener);
        JMVUtils.setNumberModel(jPVSpinMax, 255, 1, 255, 1);
        jPVSpinMax.addChangeListener(spinnerListener);
        jFCChart1.setBackground(new Color(235, 236, 210));
        jFCChart1.setColumnChart(new ColumnChartAppearance(0, 0, -1));
        jFCChart1.setTitleBottom(new TitleAppearance("", "SansSerif", 26, 5, 5, 5, 5, new Color(0x000000), 201227));

        // Starts with an empty model until a table mode is chosen.
        jtable = new JTable(new SimpleTableModel(null,null));
        jtable.getColumnModel().setColumnMargin(5);
        jtable.setPreferredScrollableViewportSize(new Dimension(500,70));
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtable.getTableHeader().setReorderingAllowed(false);
		// The width of 190 matches the amount changeTable adds to or removes from the dialog.
		jScrollPane1.setPreferredSize(new Dimension(190,100));

        jLabelMin.setText("Min :");
        jLabelMax.setText("Max :");
        jButtonSaveStats.setText("Save Table");
        jButtonSaveStats.setVisible(false);
        jButtonSaveStats.addActionListener(e -> saveStats());
        jLabelTable.setText("Table:");
		jComboBox2.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED)
                changeTable();
        });
        getContentPane().add(panel1);
        panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
        panel1.add(jFCChart1, BorderLayout.CENTER);
        panel1.add(jPanelChangeCanal1, BorderLayout.NORTH);
		jPanelChangeCanal1.add(jLabelMin, new GridBagConstraints(2, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jLabelMax, new GridBagConstraints(4, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jPVSpinMin, new GridBagConstraints(3, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0, 0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jComboBox1, new GridBagConstraints(1, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jPVSpinMax, new GridBagConstraints(5, 0, 1, 1, 1, 0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));
        panel1.add(jPanelContentHisto, BorderLayout.WEST);
		jPanelContentHisto.add(hstrut1, BorderLayout.EAST);
        jPanelChangeCanal.add(jButtonClose, new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(15, 10, 15, 25), 0, 0));
		jPanelChangeCanal.add(jButtonSaveStats, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 10, 15, 0), 0, 0));
		jPanelChangeCanal.add(jLabelTable, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
		jPanelChangeCanal.add(jComboBox2, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(15, 2, 15, 0), 0, 0));
        jPanelChangeCanal.add(jButtonSaveHisto, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 25, 15, 25), 0, 0));
		// The scroll pane is not placed in the dialog here; changeTable adds or removes it from
		// jPanelContentHisto.
		jScrollPane1.getViewport().add(jtable);
    }
	/**
	 * On closing, measure2DOption.killHistoWin runs before the default handling.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			closeWin();
		super.processWindowEvent(e);
	}
	private void closeWin(){
		measure2DOption.killHistoWin();
	}
	/**
	 * The combo comes from the image manager and outlives this dialog. Without removing the
	 * listener, channel changes would keep reaching the disposed window.
	 */
	public void dispose() {
		// remove ItemListener
		jComboBox1.removeItemListener(ImageSelectListener);
		super.dispose();
	}
	private void initialize() {
		// An ROI is taken only when exactly one graphic is selected and it lies on a MEASURE2D
		// layer. Otherwise currentROI stays null until updateHistogram supplies one.
		List list = imageFrame.getDrawObject().getCanvas().getSelectedGraphics();
		if(list.size()==1) {
			Graphic graphic = (Graphic)list.get(0);
			if (graphic.getLayer().getDrawType() == Tools.MEASURE2D.getId())
				currentROI = Measure2DAnalyse.createROI(((AbstractDragGraphic)graphic).getShape());
		}

		jFCChart1.setDataSource(model);
		jFCChart1.getData().setColumnLabels(iniColumnsLabel());
		jFCChart1.getData().setRowLabels(new String[]{"Level of pixel Intensity (0-255)"});
		String s = "intensity: <DATA_COLUMN>\noccurrences: <DATA_VALUE:0>";
		jFCChart1.setTooltips(new TooltipAppearance(null, null, null, null, null, null, s, 280811793));
	}

    public void saveStats(){
        DataTableFiler filer = new DataTableFiler(this,jtable);
		filer.saveAsDocument();
    }
	/**
	 * An index of -1 (empty combo) skips everything. The color model is set before the histogram
	 * is recomputed and the title is set after.
	 */
	private void changedChannel() {
		channelselected = jComboBox1.getSelectedIndex();
		if (channelselected >= 0) {
			updateColormodel();
			updateHistogramFrame();
			jFCChart1.setTitleTop(new TitleAppearance("Histogram of " + jComboBox1.getSelectedItem().toString(), "SansSerif", 33,
						5, 5, 5, 5, new Color(0x000000), 0x002A0B));
		}
	}
	/**
	 * Builds a linear ramp from black to the channel color. For example, channelselected 2 gives
	 * black to pure green. Case 5 installs the HLS model and returns before the linear model is
	 * set.
	 */
	private void updateColormodel() {
		Color start = new Color(0, 0, 0);
		Color end = new Color(255, 255, 255);
		switch (channelselected) {
			case 1:
				start = new Color(0, 0, 0);
				end = new Color(0xff, 0, 0);
				break;
			case 2:
				start = new Color(0, 0, 0);
				end = new Color(0, 0xff, 0);
				break;
			case 3:
				start = new Color(0, 0, 0);
				end = new Color(0, 0, 0xff);
				break;
			case 5:
				jFCChart1.setColorModel(
						new ColorHLSModel(jFCChart1.getColorAppearance()));
				return;
		}
		jFCChart1.setColorModel(new LinearColorModel(
				new ColorAppearance(start, end, Color.black, 1113856
				)));
	}
	/**
	 * Only every 25th level gets a label (0, 25, …, 250, so 11 labels), which keeps the 256-column
	 * axis readable.
	 */
	private String[] iniColumnsLabel() {
		String[] label = new String[256];
		for (int i = 0; i < label.length; i++)
			label[i] = "";
		for (int i = 0; i < label.length; i += 25) {
			label[i] = "" + i;
		}
		return label;
	}
	/**
	 * Bins outside [min, max] are written as 0, so the chart shows only the chosen range. Only
	 * band 0 is used, and nothing is written unless it has exactly 256 bins. With no histogram,
	 * all 256 cells are zeroed.
	 */
	private void updatTableModel(int min, int max) {
		if (histogram != null) {
			if (channelselected == 5)
				jFCChart1.getColorAppearance().setModelStyle(3);
			int[][] val = histogram.getBins();
			if (val != null && val.length > 0) {
				if (val[0].length == 256) {
					for (int i = 0; i < min; i++) {
						model.setValueAt(0, 0, i);
					}
					for (int i = min; i <= max; i++) {
						model.setValueAt(val[0][i], 0, i);
					}
					for (int i = max + 1; i < 256; i++) {
						model.setValueAt(0, 0, i);
					}
				}
			}
		} else {
			for (int i = 0; i < 256; i++) {
				model.setValueAt(0, 0, i);
			}
		}
	}
	/**
	 * Gives one [intensity, count] row per level from threshMin to threshMax inclusive. For
	 * example, 10 to 12 gives 3 rows: [10, c10], [11, c11], [12, c12]. Both bounds must be valid
	 * indices into tableResult.
	 */
	public Object[][] createDataRows(int[] tableResult, int threshMin, int threshMax){
		// creates the table rows
		// rows is an array with first dimension = rows
		// second dimension must have length = cols.length
		Object[][] rows = new Object[threshMax-threshMin +1][];
		Object[] row;
		int i=threshMin;
		int k=0;
		while(i<=threshMax){
			row = new Object[2];
			row[0] = i;
			row[1] = tableResult[i];
			rows[k] = row;
			i++;
			k++;
		}
		return rows;
	}
	/**
	 * Pairs each value with the name at the same index in BasicHist.STATISTICS_LIST, so that list
	 * must be at least as long as tableResult.
	 */
	public Object[][] createStatRows(double[] tableResult) {
		// creates the table rows
		// rows is an array with first dimension = rows
		// second dimension must have length = cols.length
		Object[] tableHeaders = BasicHist.STATISTICS_LIST;
		Object[][] rows = new Object[tableResult.length][];
		Object[] row;
		for (int j = 0; j < tableResult.length; j++) {
			row = new Object[2];
			row[0] = tableHeaders[j];
			row[1] = tableResult[j];
			rows[j] = row;
		}
		return rows;
	}
	/**
	 * Mode 1 gives Parameter/Value. Mode 3 with more than 6 channel items gives "Pixel intensity"
	 * plus the names of items 1 to 6, matching the 7-column rows of createDataRows(). Any other
	 * case gives intensity plus the selected channel name.
	 */
	public String[] createHeaders(int mode) {
		Vector<String> header = new Vector<>(3);
		if (mode == 1) {
			// Measurement parameters header
			header.addElement("Parameter");
			header.addElement("Value");
		} else {
			//Measurement data header
			header.addElement("Pixel intensity");
			if (mode == 3 && jComboBox1.getItemCount() > 6) {
				for (int i = 1; i < 7; i++) {
					header.addElement(jComboBox1.getItemAt(i).toString());
				}
			}else{
				//Image channel header
				header.addElement(jComboBox1.getSelectedItem().toString());
			}
		}
		return header.toArray(new String[0]);
	}

	/**
	 * Runs the JAI "histogram" operation restricted to currentROI, sampling every pixel (period 1
	 * in x and y). It uses 256 bins over [0, 256), so each bin holds exactly one integer level.
	 */
	private Histogram getHistogram(PlanarImage image) {
		// new simple histogram
		ParameterBlock block = new ParameterBlock();
		block.add(currentROI).add(1).add(1).add(new int[] {256});
		block.add(new double[] {0}).add(new double[] {256});
		block.addSource(image);


		image = JAI.create("histogram", block);
		return (Histogram)image.getProperty("histogram");
	}

	/**
	 * Computes histograms of the displayed image and of its IHS conversion, both inside
	 * currentROI. Columns 1 to 3 take bands 0 to 2 of the image and columns 4 to 6 bands 0 to 2 of
	 * the IHS image, so both must have three bands of 256 bins.
	 */
	public Object[][] createDataRows(){
		PlanarImage image = imageFrame.getImageCanvas().getDisplayedImgage();
		Histogram hRGB = getHistogram(image);
		int[][] binsRGB = hRGB.getBins();
		Histogram hIHS = getHistogram(ImageManager.convertRGBtoIHS(image));
		int[][] binsIHS = hIHS.getBins();

		Object[][] rows = new Object[256][];
		Object[] row;
		for(int j=0;j<rows.length;j++){
			row = new Object[7];
			row[0] = j;
			row[1] = binsRGB[0][j];
			row[2] = binsRGB[1][j];
			row[3] = binsRGB[2][j];
			row[4] = binsIHS[0][j];
			row[5] = binsIHS[1][j];
			row[6] = binsIHS[2][j];
			rows[j] = row;
		}
		return rows;//return a 2D array
	}
	/**
	 * Whether the save button is visible shows whether the table is currently shown. The width
	 * changes by 190 only when visibility actually changes, so repeated selections do not keep
	 * growing or shrinking the dialog.
	 */
	private void changeTable(){

		int index = jComboBox2.getSelectedIndex();
		boolean update = jButtonSaveStats.isVisible();
        boolean enable = true;
        // "All data" always covers 0 to 255, so the range spinners are disabled for it.
        if(index==3) enable = false;
        jPVSpinMin.setEnabled(enable);
        jPVSpinMax.setEnabled(enable);
		if(index<1){
			jButtonSaveStats.setVisible(false);
			jPanelContentHisto.remove(jScrollPane1);
			if(update) setSize(getWidth()-190,getHeight());
		}else{
			jButtonSaveStats.setVisible(true);
			jPanelContentHisto.add(jScrollPane1,BorderLayout.WEST);
			if(!update) setSize(getWidth()+190,getHeight());
			int min = ((Integer)jPVSpinMin.getValue()).intValue();
			int max = ((Integer)jPVSpinMax.getValue()).intValue();
			updateStatisticsValue(index,min,max);
		}
	}
	/**
	 * Produces an empty table when there is no histogram, band 0 has fewer than 2 bins, or min >=
	 * max. Mode 3 lists every channel when the combo has more than 6 items. Otherwise it lists the
	 * full 0 to 255 range of the current band.
	 */
	private void updateStatisticsValue(int mode, int min, int max){
		if(mode==0) return;
		Object[][] data;

		if(histogram!=null && histogram.getBins(0)!=null && histogram.getBins(0).length>=2 && min<max){
			if(mode==1){
				double[] stats =getStatistics(histogram.getBins(0), min, max);
				data = createStatRows(stats);	
			}else if(mode==3){
				if (jComboBox1.getItemCount() > 6)
					data = createDataRows();
				else
					data = createDataRows(histogram.getBins(0), 0, 255);
			}else{
				data = createDataRows(histogram.getBins(0), min, max);	
			}	
		}else{
			data = new Object[0][];
		}
		jtable.setModel(new SimpleTableModel(createHeaders(mode),data));
		// Modes 1 and 2 have two columns with fixed widths; mode 3 can have up to 7 columns,
		// formatted by JMVUtils.
		if(mode<3){
			jtable.getColumnModel().getColumn(0).setPreferredWidth(85);
			jtable.getColumnModel().getColumn(1).setPreferredWidth(80);
			NoteView.createTableHeaders(jtable);
		}else{
			JMVUtils.formatTableHeaders(jtable, 0, 55);
		}
		
	}
	//** computes basic statistics of the image
	private double[] getStatistics(int[] bins, int threshMin, int threshMax){
		double all=1.0;
		if(threshMin!=0 || threshMax!=255){
			all=0.0;
			for(int bin : bins){
				all+= bin;
			}
			int[] bins2 = new int[threshMax-threshMin+1];
			System.arraycopy(bins,threshMin,bins2,0,bins2.length);	
			double all2 = 0.0;
			for(int val: bins2){
				all2+= val;
			}
			if(all2==0) return new double[BasicHist.STATISTICS_LIST.length];
			all = all2 / all ;
			bins = bins2; 
		}	
		return BasicHist.getStatistics(bins, all,threshMin);		
	}
	/**
	 * If min >= max, min is forced to max - 1; for example, min 200 and max 150 gives min 149. The
	 * listener is detached during setValue so the correction does not re-enter this method.
	 */
	public void updateStatistics (){
		int min = ((Integer)jPVSpinMin.getValue()).intValue();
		int max = ((Integer)jPVSpinMax.getValue()).intValue();
		if (min >= max) {
			min = max - 1;
			jPVSpinMin.removeChangeListener(spinnerListener);
			jPVSpinMin.setValue(min);
			jPVSpinMin.addChangeListener(spinnerListener);
		}
		updateStatisticsValue(jComboBox2.getSelectedIndex(),min,max);
		updatTableModel(min, max);
	}
	/**
	 * A null ROI only clears currentROI; the current histogram, chart and table are left
	 * unchanged.
	 */
	public void updateHistogram (ROIShape curROI){
        if(curROI == null)
	    {
            currentROI = null;
	    }else{
    
	    	currentROI = curROI;
	    	updateHistogramFrame();
        }
    }
	/**
	 * If the ROI does not overlap the image bounds, both ROI and histogram are cleared. The
	 * following updateStatistics then zeroes the chart and empties the table.
	 */
	private void updateHistogramFrame(){
    
        if ((currentROI == null) || (currentROI.getAsShape() == null)) return;
        if(imageFrame.getMainImgBound().createIntersection(currentROI.getBounds()).isEmpty()){
        	currentROI = null;
        	histogram = null;
        }else{
			PlanarImage image = ConvertToOneChannel.getChannelfromList(
					imageFrame.getImageCanvas().getDisplayedImgage(),channelselected);
        	histogram = getHistogram(image);
        }
		updateStatistics();
	}
	/**
	 * Uses the chart's top title text, "Histogram of" plus the channel name, as the name passed to
	 * the chart filer.
	 */
	void saveHistogram(){
		    ChartFiler manage = new ChartFiler(this);
            manage.saveChart(jFCChart1, jFCChart1.getTitleTop().getText());
    }


}
