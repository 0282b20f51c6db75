/*
 * Sets up a page with two percentage sliders, for eccentricity tolerance and shape tolerance. Each
 * slider's border title shows its current value, both default to 100, and disabling them pins them
 * at 100.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.elrito.tools.JMVUtils;

public class GrainToleranceView extends AbstractItemDialogPage
{
	public static final String pageName = "Shape Tolerance"; 
	
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JSlider jSlider1 = new JSlider();
	private TitledBorder titledBorder1 = new TitledBorder ("Eccentricity Tolerance");
	private TitledBorder titledBorder2 = new TitledBorder ("Shape Tolerance");
	private JSlider jSlider2 = new JSlider();
	private Component component1 = Box.createHorizontalStrut(8);
   
	
	
	

	public GrainToleranceView()
	{
		setTitle(pageName);
		try
		{
			jbInit();
			resetoDefaultValues();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		setOpaque(false);
		jSlider1.setMajorTickSpacing(20);
		jSlider1.setMinorTickSpacing(5);
		jSlider1.setPaintLabels(true);
		jSlider1.setPaintTicks(true);
		jSlider1.setBorder(titledBorder1);
		JMVUtils.setPreferredWidth(jSlider1, 250);
		// Each change rewrites the title. The default value is 50, so the reset to 100 in the
		// constructor fires this listener and the titles show a value from the start.
		jSlider1.addChangeListener(e -> titledBorder1.setTitle("Excentricity Tolerance : "+jSlider1.getValue()+"%"));
		
		jSlider2.setMajorTickSpacing(20);
		jSlider2.setMinorTickSpacing(5);
		jSlider2.setPaintLabels(true);
		jSlider2.setPaintTicks(true);
		jSlider2.setBorder(titledBorder2);
		JMVUtils.setPreferredWidth(jSlider2, 250);
		jSlider2.addChangeListener(e -> titledBorder2.setTitle("Shape Tolerance : "+jSlider2.getValue()+"%"));
		
		this.add(jSlider1,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		this.add(jSlider2,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		// The strut is the only weighted cell, so it absorbs spare space and keeps the sliders at
		// the top left.
		this.add(component1,   new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void resetoDefaultValues() 
	{
		initialize(100, 100);
	}

	@Override
	public void closeAdditionalWindow() {
	}
	
	/**
	 * Values go straight to the sliders, whose default range of 0 to 100 clamps anything outside
	 * it.
	 */
	public void initialize(int excentricityTolerance, int shapeTolerance)
	{
		jSlider1.setValue(excentricityTolerance);
		jSlider2.setValue(shapeTolerance);		
	}
	
	public int getExcentricityTolerance()
	{
		return jSlider1.getValue();
	}
	
	public int getShapeTolerance()
	{
		return jSlider2.getValue();
	}
	
	public void enableSliders(boolean enable)
	{
		jSlider1.setEnabled(enable);
		jSlider2.setEnabled(enable);
		// Disabled sliders are forced to 100, the same as the defaults, so callers reading them
		// get full tolerance.
		if(!enable)
		{
			jSlider1.setValue(100);
			jSlider2.setValue(100);
		}
	}
	
	
}
