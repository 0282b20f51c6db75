/*
 * A settings page for Feret diameters lets the user pick an angle step and either compute or clear
 * the diameters of the objects on the object-extraction layer. compute() starts a background
 * thread that writes the diameter names and the step into additional-parameter set 0. It then
 * computes the diameters for every object on the layer. Clear All empties each object's parameter
 * set 0 and the configuration of that same set, so both paths act on index 0.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.elrito.ImageFrame;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.AbstractParameterPage;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;

/**
 * Class representing the setting of the Feret Diameter
 *
 */
public class FeretView extends AbstractParameterPage {
	public static final String pageName = "Feret diameters";
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JSpinner jPVSpinStep = new JSpinner();
	private JLabel jLabelFerret = new JLabel();
	private JLabel jLabelstep = new JLabel();
	private ImageFrame imageFrame;
	private Component component1;
	private JLabel jLabelFerret1 = new JLabel();
	private JButton jButtonClear = new JButton();

	
	public FeretView(ImageFrame imageFrame, AbstractItemDialogView parentDialog) {
		
		setTitle(pageName);
		this.imageFrame = imageFrame;
		jbInit();
		initialize();
	}

	private void jbInit() {
		component1 = Box.createVerticalStrut(8);
		this.setLayout(gridBagLayout2);
		setOpaque(false);
		// The step spinner starts at 10 and ranges from 1 to 90 in steps of 1.
		JMVUtils.setNumberModel(jPVSpinStep, 10, 1, 90, 1);
		
		jLabelFerret.setText("Compute a number of Feret diameters from");
		jLabelFerret.setVerticalAlignment(JLabel.CENTER);
		jLabelstep.setText("Step (1-90) :");
		jLabelFerret1.setRequestFocusEnabled(true);
		jLabelFerret1.setVerticalAlignment(JLabel.CENTER);
		jLabelFerret1.setText("0 to 180 degrees with a defined step");
		
		
		
		// Clearing runs straight on the event thread, with no progress thread, unlike compute().
		jButtonClear.addActionListener(e->clear());
		jButtonClear.setText("Clear All");
		jButtonClear.setFont(FontTools.getVerySmallFont());
		jButtonClear.setToolTipText("Clear all the Feret diameters of all the objects");
		this.add(jLabelstep, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 20, 0), 0, 0));
		this.add(jLabelFerret, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 2), 0, 0));
		this.add(jPVSpinStep, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 20, 0), 0, 0));
		this.add(component1, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jLabelFerret1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		
		this.add(jButtonClear, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 5, 0, 0), 0, 0));
	}
	
	/**
	 * Default method à surcharcher pour initialisation dans les classe derivées
	 * après construction de l'iherface graphique
	 *
	 */
	protected void initialize(){}
	
	/**
	 * Surcharge si besoin
	 */
	public void resetoDefaultValues() {
		
	}
	
	/**
	 * Surcharge si besoin
	 */
	public void closeAdditionalWindow(){}

	/**
	 * Returns at once; the work happens on the JmvThread.
	 */
	public void compute(){
		new Process().start();
	}
	
	
	
	/**
	 * Process the delete of all the Feret diameters
	 *
	 */
	void clear(){
		ObjectLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
		List graphics = layer.getGraphics();
		Iterator it = graphics.iterator();
		while (it.hasNext()) {
			// The cast expects every graphic on the object-extraction layer to be a ClassGraphic.
			ClassGraphic graphic = (ClassGraphic)it.next();
			graphic.getContour().overWriteAddPArameters(new ArrayList(),0);
			
		}
		
		// Null names and a null step remove the Feret configuration from parameter set 0, matching
		// the emptied per-object values.
		layer.getAddParametersManager().getParameters(0).setConfigParamList(null,null);
		
	}
	
	
	/**
	 * list of all the name needed for the Feret diameters
	 * @param step angle step in degrees
	 * @return the names of the Feret diameters, followed by min and max
	 */
	private ArrayList computeFeretDiameterName(int step) {
		// For step 10 the loop gives k = 0, 10, ..., 170, which is 18 names, and with min and max
		// that makes 20; step 90 gives Feret 0, Feret 90, Feret min and Feret max.
		ArrayList list = new ArrayList();
		int size=0;
		// 180 is left out because a diameter at 180 degrees lies along the same direction as one
		// at 0.
		for (int k = 0; k < 180; k+=step) {
			size++;
			list.add("Feret "+k); 
		}
		
		list.add("Feret min");
		
		list.add("Feret max");
		list.trimToSize();
		return list;
	}
	
	private class Process extends JmvThread{
		
		public Process() {
			super("Computing texture descriptor...",true,false);
		}
		@Override
		public void doProcessing() {
			// The cast expects the spinner's number model to hold Integer values.
			int step = (Integer)jPVSpinStep.getValue();
			
			ObjectLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
			// The names are stored before any per-object value is computed.
			layer.getAddParametersManager().getParameters(0).setConfigParamList(computeFeretDiameterName(step),step);
			List graphics = layer.getGraphics();
			
			for (int k=0;k<graphics.size();k++) {
				ClassGraphic graphic=(ClassGraphic) graphics.get(k);
				BlobsStat.computeFeretDiameter(graphic, step);
				// Progress is updated every fifth object; with 20 objects it reports 0, 25, 50 and
				// 75 at k = 0, 5, 10 and 15, and then 100 after the loop.
				if (k%5==0) getStatusBar().setProgress(100*k/graphics.size());
			}
			getStatusBar().setProgress(100);
		}

	}
}
