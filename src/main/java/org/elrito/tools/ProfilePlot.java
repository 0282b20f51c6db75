/*
 * Shows the intensity profile along a line, freehand line or polygon selected on an image, plus an
 * optional table of statistics or per-point data. The graphic is turned into a pixel chain in
 * currentROI, points outside the image are dropped, and updateHistogramFrame samples the chosen
 * channel at each point into values. ProfileLineView reads values and currentROI back through the
 * getters to draw and to map the mouse to image pixels. The min/max spinners and the table combo
 * drive updateStatistics, which rebuilds the table and pushes thresholds to the view. The table
 * paths require values and currentROI to have the same length and index order.
 */
package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;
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

import org.elrito.ChartFiler;
import org.elrito.ImageFrame;
import org.elrito.ImageManager;
import org.elrito.JMVisionWin;
import org.elrito.Measure1DView;
import org.elrito.NoteView;
import org.elrito.Tools;
import org.elrito.graphic.RasterizeGraphicsToCoord;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.FreeHandLineGraphic;
import org.elrito.graphic.data.LineGraphic;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.measure.BasicHist;
import org.elrito.img.op.seg.ChainPoint;
import org.elrito.ui.DataTableFiler;

public class ProfilePlot extends JDialog {

	/**
	 * Row labels for createStatRows, matched by position to the statistics array.
	 */
	public static final String[] STATISTICS_LIST = { "Pixels",
			"Min", "Max", "Mean", "Median", "Threshold ratio",
			"Std deviation", "Skewness", "Kurtosis", "Entropy"};
	private RandomIter readIterator;
	/**
	 * One sample per point of currentROI, same order; null until sampled or after an unsupported
	 * graphic.
	 */
	private int[] values = null;
	private ProfileLineView canvas = new ProfileLineView(this);
	private ImageFrame imageFrame;
	private ArrayList<ChainPoint> currentROI;
	private JTable jtable;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelChangeCanal = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private Measure1DView measure1DOption;
	private JButton jButtonSaveHisto = new JButton();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JPanel jPanelContentHisto = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JLabel jLabel1 = new JLabel();
	private JComboBox jComboBox1 = new JComboBox();
	private JPanel jPanelChangeCanal1 = new JPanel();
	private JSpinner jPVSpinMax = new JSpinner();
	private JSpinner jPVSpinMin = new JSpinner();
	private JLabel jLabelMin = new JLabel();
	private JLabel jLabelMax = new JLabel();
	private JButton jButtonSaveStats = new JButton();

	/**
	 * Reacting only to SELECTED avoids a second resampling for the deselection event that
	 * accompanies each change.
	 */
	private ItemListener ImageSelectListener=e -> {
		if (e.getStateChange() == ItemEvent.SELECTED)
			changeChannel();
	};
	/**
	 * Any threshold change rebuilds the table in the current mode and repaints so the yellow lines
	 * follow the spinners.
	 */
	private ChangeListener spinnerListener=new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			updateStatistics(jComboBox2.getSelectedIndex());
			canvas.repaint();
		}
	};

	private Component hstrut1 = Box.createHorizontalStrut(10);
	private JLabel jLabelTable = new JLabel();
	private JComboBox jComboBox2 = new JComboBox(new String[] {"None", "Statistics", "Data", "All data" });
	private JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * Order matters: the channel combo is filled before jbInit lays it out, and initialize sets
	 * currentROI before changeChannel samples along it.
	 */
	public ProfilePlot(Measure1DView measure1DOption,String title) {
		super(JMVisionWin.getInstance(),title,false);
		this.measure1DOption=measure1DOption;
		imageFrame = measure1DOption.getImageFrame();
		// Replaces the field's initial combo with the one supplied by the image manager, shared
		// with that manager.
		jComboBox1 = imageFrame.getImageManager().getJComboImgChannelForVolatileTool();
		ImageManager.upadateImageOneChannel(imageFrame.getImageCanvas().getDisplayedImgage(),jComboBox1);
		jComboBox1.addItemListener(ImageSelectListener);
		jbInit();
		initialize();
		changeChannel();
		pack();
	}

	private void jbInit()  {
		hstrut1 = Box.createHorizontalStrut(8);
		panel1.setLayout(borderLayout1);
		panel1.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
		jPanelChangeCanal.setLayout(gridBagLayout2);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(e -> closeWin());
		jButtonSaveHisto.addActionListener(e -> saveHistogram());
		jButtonSaveHisto.setText("Save Profile");
		jPanelContentHisto.setLayout(borderLayout2);
		jLabel1.setText("Image channel :");
		jPanelChangeCanal1.setLayout(gridBagLayout3);
		// Min stops at 254 and max starts at 1, so a pair with min below max is always selectable.
		JMVUtils.setNumberModel(jPVSpinMin, 0, 0, 254, 1);
		jPVSpinMin.addChangeListener(spinnerListener);
		JMVUtils.setNumberModel(jPVSpinMax, 255, 1, 255, 1);
		jPVSpinMax.addChangeListener(spinnerListener);
		jtable = new JTable(new SimpleTableModel(null, null));
		jtable.getColumnModel().setColumnMargin(5);
		jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtable.getTableHeader().setReorderingAllowed(false);
		jScrollPane1.setPreferredSize(new Dimension(190, 100));
		jLabelMin.setText("Min :");
		jLabelMax.setText("Max :");
		jButtonSaveStats.setText("Save Table");
		// Kept hidden until a table mode is chosen; changeTable also reads its visibility to know
		// whether the table panel is currently shown.
		jButtonSaveStats.setVisible(false);
		jButtonSaveStats.addActionListener(e -> saveStats());
		jLabelTable.setText("Table:");
		jComboBox2.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				changeTable();
		});
		panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
		panel1.add(canvas, BorderLayout.CENTER);		
		panel1.add(jPanelChangeCanal1, BorderLayout.NORTH);
		getContentPane().add(panel1,BorderLayout.CENTER);
		jPanelChangeCanal1.add(jLabelMin,      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jLabelMax,      new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jPVSpinMin,     new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jLabel1,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
		jPanelChangeCanal1.add(jComboBox1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
		panel1.add(jPanelContentHisto, BorderLayout.WEST);
		jPanelContentHisto.add( hstrut1, BorderLayout.EAST);
		jPanelChangeCanal1.add(jPVSpinMax,      new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));
		jPanelChangeCanal.add(jButtonClose,    new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 10, 15, 25), 0, 0));
		jPanelChangeCanal.add(jButtonSaveStats,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 15, 0), 0, 0));
		jPanelChangeCanal.add(jLabelTable,         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
		jPanelChangeCanal.add(jComboBox2,         new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 2, 15, 0), 0, 0));
		jPanelChangeCanal.add(jButtonSaveHisto,        new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 15, 25), 0, 0));

		// The scroll pane is not placed in the dialog here; changeTable adds or removes it.
		jScrollPane1.getViewport().add(jtable);

	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing through the window frame takes the same path as the Close button.
		if(e.getID()==WindowEvent.WINDOW_CLOSING)
			closeWin();
		super.processWindowEvent(e);
	}

	private void closeWin() {
		measure1DOption.killProfileWin();
	}

	/**
	 * The combo listener is removed because the combo comes from the image manager and would
	 * otherwise keep calling into this disposed dialog.
	 */
	@Override
	public void dispose() { 
		// Set the right tool.
		int pointerType = (imageFrame.getMultiView().getNumberOfView()>0)? 1 : 0;
		imageFrame.getImageCanvas().setPointerType(pointerType);	
		jComboBox1.removeItemListener(ImageSelectListener);
		super.dispose();
	}

	private void initialize() {
		List list = imageFrame.getDrawObject().getCanvas().getSelectedGraphics();
		// Only a single selected graphic on a MEASURE1D layer becomes the profile; otherwise
		// currentROI stays null and nothing is plotted.
		if(list.size()==1){
			AbstractDragGraphic graphic=(AbstractDragGraphic)list.get(0);
			if(graphic.getLayer().getDrawType()==Tools.MEASURE1D.getId()) {
				transformToCoordinates(graphic);
			}
		}
		imageFrame.getImageCanvas().setPointerType(3);

		JMVisionWin.getInstance().getStatusBar().setState(1);
	}

	/**
	 * Removes the coordinates lying outside the displayed image.
	 */
	private void removePointsOutside() {
		if (currentROI != null) {
			PlanarImage image = imageFrame.getImageCanvas().getDisplayedImgage();
			// Walking backwards keeps the indices still to be visited valid after each removal.
			for(int i=currentROI.size()-1;i>=0;i--) {
				ChainPoint p = currentROI.get(i);
				if (p.x < 0 || p.y < 0 || p.x >= image.getWidth() || p.y >= image.getHeight())
					currentROI.remove(i);
			}
		}
	}
	/**
	 * Keeps points whose value lies in the inclusive range; e.g. values {10, 200, 50} with range
	 * 0–100 give rows for indices 0 and 2.
	 */
	public Object[][] createDataRows(int threshMin,int threshMax) {
		Vector<Object[]> data = new Vector<Object[]>();
		// Indexes currentROI with the sample index, so both lists must be aligned;
		// updateStatistics checks their lengths first.
		for (int j = 0; j < values.length;j++) {			
			if (values[j] >= threshMin && values[j] <= threshMax) {
				ChainPoint p = currentROI.get(j);
				Object[] row = { p.x, p.y,values[j] };
				data.add(row);
			}
		} 
		return data.toArray(new Object[data.size()][]);
	}
    public Object[][] createStatRows(double[] tableResult) {
        Object[][] data = new Object[tableResult.length][];
        for (int j = 0; j < tableResult.length; j++) {
            Object[] row = { STATISTICS_LIST[j], tableResult[j] };
            data[j] = row;
        }
        return data;
    }
	/**
	 * Mode 1 gives Parameter/Value; other modes give X, Y and channel names, and mode 3 with more
	 * than six channel items uses items 1–6 to match the eight-column rows of createDataRows().
	 */
	public String[] createHeaders(int mode) {
		Vector<String> header = new Vector<String>(3);
		if (mode ==1) {
			header.addElement("Parameter");
			header.addElement("Value");					
		} else {
			header.addElement("X");
			header.addElement("Y");
            if (mode==3 && jComboBox1.getItemCount() > 6) {
                for (int i = 1; i < 7;i++)
                    header.addElement( jComboBox1.getItemAt(i).toString());
            } else
                header.addElement(jComboBox1.getSelectedItem().toString());

		}
		return header.toArray(new String[0]);
	}
	private void updateStatistics(int mode) { 
		int min = (Integer) jPVSpinMin.getValue();
		int max = (Integer) jPVSpinMax.getValue();
        // Forces min below max, e.g. min 120 with max 100 becomes 99; the listener is detached so
        // setValue does not re-enter this method.
        if (min >= max) {
            min=max-1;
            jPVSpinMin.removeChangeListener(spinnerListener);
            jPVSpinMin.setValue(min);
            jPVSpinMin.addChangeListener(spinnerListener);
        }
        canvas.setMin(min);
        canvas.setMax(max);
        Object[][] data;
        // Mode follows the table combo: 0 None, 1 Statistics, 2 Data, 3 All data; None still
        // updates the view thresholds but leaves the table model unchanged.
        if (mode ==0) return;
        if (values != null && currentROI != null && values.length >= 2
				&& min < max && values.length == currentROI.size()) {
            if (mode ==1) {
                double[] stats = getStatistics(values, min, max);
                data = createStatRows(stats);
            } else if (mode ==3) {
                // All data ignores the spinners, which changeTable disables for this mode.
                if(jComboBox1.getItemCount() > 6)
                    data = createDataRows();
                else
                    data = createDataRows(0,255);
            } else
				data = createDataRows(min,max);
		} else {
			data = new Object[0][];
		}
		jtable.setModel(new SimpleTableModel(createHeaders(mode), data));
		if (mode ==1) {
			jtable.getColumnModel().getColumn(0).setPreferredWidth(85);
			jtable.getColumnModel().getColumn(1).setPreferredWidth(80);
			NoteView.createTableHeaders(jtable);
		} else
			JMVUtils.formatTableHeaders(jtable, 0, 55);
	}

    /**
     * Reads the full displayed image rather than the selected channel and fills all eight columns:
     * x, y, the three band values and three values from an IHS conversion of those bands scaled to
     * 0..1.
     */
    public Object[][] createDataRows() {
        PlanarImage image = imageFrame.getImageCanvas().getDisplayedImgage();
        readIterator=RandomIterFactory.create(image, null);
        int[] c={0, 0, 0};
        Object[][] data = new Object[currentROI.size()][];
        for (int i = 0; i < currentROI.size();i++) {
            ChainPoint p = currentROI.get(i);
            readIterator.getPixel(p.x, p.y, c);
            float[] ihs=IHSColorSpace.getInstance().fromRGB(new float[]{c[0]/255f,c[1]/255f,c[2]/255f});
            Object[] row = { p.x, p.y, c[0], c[1],c[2],
                    (int)(ihs[0] *255f),(int)(ihs[1]/(Math.PI*2)*255f),(int)(ihs[2] *255f)};
            data[i] = row;
        }
        return data;
    }
    private double[] getStatistics(int[] bins, int threshMin, int threshMax) {
        if (bins != null && bins.length >= 2) {
            double all = (double) bins.length;
            int valueInBound=0;
            // One histogram bin per level from threshMin to threshMax inclusive; only values that
            // add accepts are counted.
            BasicHist h=new BasicHist(threshMax-threshMin+1,threshMin,threshMax);
            for(int bin : bins) {
                if(h.add(bin))
                    valueInBound++;
            }
            if(valueInBound==0)
                return new double[BasicHist.STATISTICS_LIST.length];

            // Fraction of samples inside the thresholds, e.g. 40 of 100 samples gives 0.4.
            all =  ((double)valueInBound) / all;
            return BasicHist.getStatistics(h.getBins(),all,threshMin);
        } else
            return new double[STATISTICS_LIST.length];
    }	

	/**
	 * Entry point for a changed graphic: recompute the pixel chain, then resample and refresh.
	 */
	public void updateHistogram(AbstractDragGraphic segment) {
		transformToCoordinates(segment);
		updateHistogramFrame();
	}

	public void transformToCoordinates(AbstractDragGraphic segment) {
		if(segment instanceof LineGraphic) {
			currentROI = ((LineGraphic)segment).getCoordinates();
			removePointsOutside();
		} else if(segment instanceof FreeHandLineGraphic) {
			currentROI = RasterizeGraphicsToCoord.rasterizeFreehandline(((FreeHandLineGraphic)segment).getPoints());
			removePointsOutside();
		} else if(segment instanceof PolygonGraphic) {
			currentROI= RasterizeGraphicsToCoord.rasterizeFreehandline(((PolygonGraphic)segment).getPoints());
			removePointsOutside();
		}
		else {
			// Unsupported graphics clear both the chain and the samples, so the view draws no
			// curve.
			currentROI = null;
			values=null;
		}
	}
	private void changeTable() {
		int index = jComboBox2.getSelectedIndex();
		boolean update=jButtonSaveStats.isVisible();
		boolean enable=true;
		// All data ignores thresholds, so the spinners are disabled for it.
		if(index==3) {
			enable=false;
		}
		jPVSpinMin.setEnabled(enable);
		jPVSpinMax.setEnabled(enable);

		if(index <1) {
			jButtonSaveStats.setVisible(false);
			jPanelContentHisto.remove(jScrollPane1);

			// The dialog width changes by the scroll pane's preferred 190 pixels only when the
			// table is shown or hidden, never on a switch between two table modes.
			if(update)
				setSize(getWidth()-190,getHeight());
		} else {
			jButtonSaveStats.setVisible(true);
			jPanelContentHisto.add( jScrollPane1, BorderLayout.WEST);
			if(!update)
				setSize(getWidth()+190,getHeight());
            updateStatistics(index);
		}
	}

	private void changeChannel() {
        int index=jComboBox1.getSelectedIndex();
        // Combo indices 0–3 select the LUT of the same index, index 5 selects LUT 9 and any other
        // higher index selects LUT 0.
        byte[][] curlut=ByteLutCollection.getLUT(index>3?
                (index==5? 9:0):index);
        BufferedImage lut =new BufferedImage(15,256,BufferedImage.TYPE_INT_RGB);
        Graphics2D g=lut.createGraphics();
        // Row 0 of the bar holds level 255, so high values sit at the top like the plot's y axis;
        // masking with 0xFF turns the signed bytes into 0–255.
        for(int k=255;k>=0;k--) {
            g.setPaint(new Color(curlut[0][k]&0xFF,curlut[1][k]&0xFF,curlut[2][k]&0xFF));
            g.fillRect(0,255-k,15,1);
        }
        canvas.setLut(lut);
		updateHistogramFrame();
	}

	private void updateHistogramFrame() {

		// With fewer than two points, the previous samples are kept and only the table and view
		// are refreshed.
		if(currentROI != null && currentROI.size() > 1) {
			PlanarImage image = imageFrame.getImageCanvas().getDisplayedImgage();
			// After extracting the selected channel, band 0 of each pixel is the profile value.
			image=ConvertToOneChannel.getChannelfromList(image,jComboBox1.getSelectedIndex());
			readIterator=RandomIterFactory.create(image, null);
			int[] c={0, 0, 0};
			values = new int[currentROI.size()];
			for (int i = 0; i < currentROI.size();i++) {
				ChainPoint p = currentROI.get(i);
				readIterator.getPixel(p.x, p.y, c);
				values[i] = c[0];
			}
		}
        updateStatistics(jComboBox2.getSelectedIndex());
		canvas.repaint();
	}
	void saveHistogram() {
		ChartFiler manage = new ChartFiler(this);
		manage.saveChart(canvas,"Profile of " + jComboBox1.getSelectedItem().toString());
	}
	

	public void saveStats() {
		DataTableFiler filer= new DataTableFiler(this,jtable);
		filer.saveAsDocument();
	}
	/**
	 * ProfileLineView reads these during painting and mouse handling; the returned arrays are the
	 * ones this dialog keeps updating.
	 */
	public int[] getValues() {
		return values;
	}
	public ArrayList<ChainPoint> getCurrentROI() {
		return currentROI;
	}
	public ImageFrame getImageFrame() {
		return imageFrame;
	}
}
