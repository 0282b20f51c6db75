/*
 * Builds a dialog that collects k-means parameters from three sliders and an image chooser, then
 * runs the clustering on a separate JmvThread. The Start button calls start_actionPerformed, which
 * passes the selected non-binary image to a Process thread. That thread reads the slider values,
 * runs KMeansClusterUntiledOp over the whole image area, displays the result and keeps it in
 * curOp, which addImage later returns. The sliders and the Start button stay disabled while a run
 * is in progress.
 */
package org.elrito.img.seg;

import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.ImageFactoryDialogOp;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.img.op.seg.KMeansClusterUntiledOp;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;

/**
 * <p>
 * Task for KMeansClustering.
 * <p>
 *
 */
public class KMeansClusteringTaskApp extends ImageFactoryDialogOp {
	/**
	 * Holds the last clustering result as returned by the canvas display call; it is null until a
	 * run completes, and each later run replaces it.
	 */
	private PlanarImage curOp;
	private JButton jButtonStart = new JButton("Start Clustering");
	private JSlider numClusters, maxIterationsSlider;
	/**
	 * Maps slider positions 0 to 8 to iteration counts, so the default position 5 gives 40
	 * iterations; the slider's maximum must stay one less than this array's length.
	 */
	private int[] maxIterationsValues = { 2, 5, 10, 20, 30, 40, 50, 75, 100 };
	private JSlider epsilonSlider;
	private Font labelsFont = FontTools.getVerySmallFont();
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel jLabelSrc = new JLabel();
	private JComboBox jComboBoxImgSrc = new JComboBox<>();
	/**
	 * Each slider's change listener rewrites its title; the initial texts match the sliders'
	 * default values.
	 */
	private TitledBorder title1 = new TitledBorder("Number of clusters : 8");
	private TitledBorder title2 = new TitledBorder("Max. iterations : 40");
	private TitledBorder title3 = new TitledBorder("Epsilon (Max. error) : 25");

	public KMeansClusteringTaskApp( ImageFactoryView imageFactoryView){
		super(imageFactoryView, false);
		// Replaces the field's initial combo with the image manager's shared combo; selecting
		// index 0 requires at least one entry, or JComboBox throws IllegalArgumentException.
		jComboBoxImgSrc = imageFactoryView.getImageFrame().getImageManager().getJComboImagesTreshForVolatileTool();
		jComboBoxImgSrc.setSelectedIndex(0);
		// jbInit must run after the combo is replaced because it adds jComboBoxImgSrc to the
		// panel; pack then sizes the dialog to the finished layout.
		jbInit();
		pack();
	}
	private void jbInit(){
		jPanel1.setLayout(gridBagLayout2);
		// 1/ Number of clusters
		numClusters = new JSlider(2, 50, 8);
		Hashtable<Integer, JLabel> labels = new Hashtable<>();
		// Adds a label every 8 values from 2, giving 2, 10, 18, 26, 34, 42 and 50.
		for (int label = 2; label <= 50; label += 8)
		{
			JLabel aLabel = new JLabel("" + label);
			aLabel.setFont(labelsFont);
			labels.put(Integer.valueOf(label), aLabel);
		}
		numClusters.setMajorTickSpacing(8);
		numClusters.setMinorTickSpacing(1);
		// A minor spacing of 1 with snapping lets the slider stop on every whole cluster count,
		// not only on the labelled ones.
		numClusters.setSnapToTicks(true);
		numClusters.addChangeListener(e -> {
            title1.setTitle("Number of clusters : " + numClusters.getValue());
            numClusters.repaint();
        });
		numClusters.setPaintTicks(true);
		numClusters.setLabelTable(labels);
		numClusters.setPaintLabels(true);
		numClusters.setBorder(title1);
		JMVUtils.setPreferredWidth(numClusters, 80);
		// 2/ Max iterations
		maxIterationsSlider = new JSlider(0, 8, 5);
		labels = new Hashtable<>();
		for (int label = 0; label < 9; label++)
		{
			JLabel aLabel = new JLabel("" + maxIterationsValues[label]);
			aLabel.setFont(labelsFont);
			labels.put(Integer.valueOf(label), aLabel);
		}
		maxIterationsSlider.setMajorTickSpacing(1);
		maxIterationsSlider.setSnapToTicks(true);
		maxIterationsSlider.addChangeListener(e -> {
            title2.setTitle("Max. iterations : " + maxIterationsValues[ maxIterationsSlider.getValue() ] );
            maxIterationsSlider.repaint();
        });
		maxIterationsSlider.setPaintTicks(true);
		maxIterationsSlider.setLabelTable(labels);
		maxIterationsSlider.setPaintLabels(true);
		maxIterationsSlider.setBorder(title2);
		JMVUtils.setPreferredWidth(maxIterationsSlider, 80);
		// 3/ Epsilon
		epsilonSlider = new JSlider(0, 0, 50, 25);
		epsilonSlider.setMajorTickSpacing(10);
		epsilonSlider.setMinorTickSpacing(1);
	    epsilonSlider.setPaintTicks(true);
	    epsilonSlider.setPaintLabels(true);
	    epsilonSlider.setBorder(title3);
	    JMVUtils.setPreferredWidth(epsilonSlider, 80);
	    epsilonSlider.addChangeListener(e -> {
            title3.setTitle("Epsilon (Max. error) : " + epsilonSlider.getValue());
            epsilonSlider.repaint();
        });
		FontTools.setVerySmallFont(epsilonSlider);

		jButtonStart.addActionListener(e -> start_actionPerformed(e));

		jLabelSrc.setText("Image : ");

		panel1.add(jPanel1, BorderLayout.CENTER);
		
		// Grid rows are: 0 source label and combo, 1 clusters, 2 iterations, 3 epsilon, 4 Start
		// button. The sliders span both columns and stretch horizontally.
		jPanel1.add(jLabelSrc, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		jPanel1.add(jComboBoxImgSrc, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,2,0,0), 0, 0));
		jPanel1.add(jButtonStart, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
		jPanel1.add(epsilonSlider, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
		jPanel1.add(maxIterationsSlider, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
		jPanel1.add(numClusters, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
	}
	    @Override
		public PlanarImage addImage()
	    {
	        return curOp;
	    }

	public void start_actionPerformed(ActionEvent e) {

		ImageData img = getSelectedImgSource();
		// An image whose sample model ImageUtil reports as binary starts no run and shows no
		// message; otherwise each click starts a new Process thread.
		if (!ImageUtil.isBinary(img.getImage().getSampleModel())) {
			new Process(img).start();
		}
		
	}
    
	public ImageData getSelectedImgSource() {
		return (ImageData) jComboBoxImgSrc.getSelectedItem();
	}

	@Override
	public String getPluginName() {
		return "K-Means Clustering";
	}

	private class Process extends JmvThread {
		private ImageData img;

		public Process(ImageData img) {
			super("Clustering...", true, true);
			this.img = img;
		}

		@Override
		public void doProcessing() {
			// Disabling the inputs keeps the slider values fixed while they are read below and
			// blocks another Start click during the run.
			jButtonStart.setEnabled(false);
			numClusters.setEnabled(false);
			maxIterationsSlider.setEnabled(false);
			epsilonSlider.setEnabled(false);
			try {
			// The parameters are read on the worker thread: the cluster count directly, iterations
			// through the lookup table, and epsilon scaled into 0 to 0.5.
			KMeansClusterUntiledOp op = new KMeansClusterUntiledOp(img.getImage(),
                    numClusters.getValue(), maxIterationsValues[maxIterationsSlider.getValue() ],
                    epsilonSlider.getValue() / 100.0d);
			curOp = op.processUntiledOp(this, imageFactoryView.getRealAreaForWholeImg());
			// curOp becomes the image returned by the canvas display call, and that is the image
			// addImage returns.
			curOp = imageFactoryView.getImageFrame().getImageCanvas().displayProcessedImage(curOp, this, null);
			sourceImageName = img.getShortName();
			} finally {
			// The controls are re-enabled whether the run completes or throws.
			jButtonStart.setEnabled(true);
			numClusters.setEnabled(true);
			maxIterationsSlider.setEnabled(true);
			epsilonSlider.setEnabled(true);
			}
			// Reached only when the run finishes without an exception, because it comes after the
			// finally block.
			getStatusBar().setProgress(100);
		}
	}
}
