/*
 * A settings page for separating touching grains holds four numeric limits: max cut length, max
 * cut angle, min inter-object perimeter and outline approximation. It also offers a choice between
 * a variable shape and a custom shape taken from a drawn area. The area field holds the custom
 * shape, and null means variable shape. updateShape sends the current shape to a linked
 * GrainSizeView and turns a linked GrainToleranceView's sliders on only for a custom shape; both
 * views are attached through setters and skipped while null. The cut angle is shown in whole
 * degrees but passed in and out in radians.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.elrito.ImageFrame;
import org.elrito.graphic.data.Graphic;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.WinUtil;

public class GrainParamsView extends AbstractItemDialogPage{
	public static final String pageName="Separation";
	
	
	
	private ImageFrame imageFrame;
	private GrainSizeView grainSizeView;
	private GrainToleranceView grainToleranceView;
	/**
	 * Null means variable shape; a non-null graphic is the custom shape whose filled outline is
	 * used.
	 */
	private Graphic area = null;
	
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel jLabelMin2 = new JLabel();
	private JLabel jLabelMax2 = new JLabel();
	private JSpinner jPVSpinCutAngle=new JSpinner();
	private JSpinner jPVSpinHoleSize=new JSpinner();
	private JSpinner jPVSpinApproxError=new JSpinner();
	private JSpinner jPVSpinMaxCutLength=new JSpinner();
	private JLabel jLabelCutAngle = new JLabel();
	private JLabel jLabelHoleSize = new JLabel();
	private JLabel jLabelApproxError = new JLabel();
	private JLabel jLabelMaxCutLength = new JLabel();
	private ButtonGroup group = new ButtonGroup();
	private BorderLayout borderLayout1 = new BorderLayout();
	private Component component1=Box.createVerticalStrut(8);
	private JRadioButton jRadioVariable=new JRadioButton();
	private JRadioButton jRadioCustom=new JRadioButton();
	private JLabel jLabel1=new JLabel();
	private JLabel jLabel2=new JLabel();

	/**
	 * This constructor sets no title and no image frame, and does not load the default values.
	 */
	private GrainParamsView() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public GrainParamsView(ImageFrame imageFrame) {
		this.imageFrame=imageFrame;
		setTitle(pageName);
		try {
			jbInit();
			// Loading the defaults selects Variable shape and sets every spinner; any exception
			// here is silently ignored, leaving the spinners at their model values.
			resetoDefaultValues();
		}catch(Exception e){};
		
	}

	private void jbInit() throws Exception {
		setOpaque(false);
		this.setLayout(borderLayout1);
		jPanel1.setOpaque(false);
		jLabelCutAngle.setText("Max cut angle (degrees):");
		jLabelCutAngle.setFont(FontTools.getSmallFont());
		// The cut angle ranges from 10 to 179 degrees; its model start of 125 is overwritten by
		// resetoDefaultValues with 130.
		JMVUtils.setNumberModel(jPVSpinCutAngle,125, 10, 179, 1);
		JMVUtils.setPreferredWidth(jPVSpinCutAngle,110);
		
		jLabelHoleSize.setFont(FontTools.getSmallFont());
		jLabelHoleSize.setText("Min interobject perimeter (pixels):");
		// The min inter-object perimeter has no upper bound and a minimum of 10 pixels.
		JMVUtils.setNumberModel(jPVSpinHoleSize, 10, 10, Integer.MAX_VALUE, 1);
		JMVUtils.setPreferredWidth(jPVSpinHoleSize,110);
		
		// Outline approximation is at least 2 pixels.
		JMVUtils.setNumberModel(jPVSpinApproxError, 3, 2, Integer.MAX_VALUE, 1);
		JMVUtils.setPreferredWidth(jPVSpinApproxError,110);
		
		jLabelApproxError.setFont(FontTools.getSmallFont());
		jLabelApproxError.setText("Outline approximation (pixels):");
		
		// Max cut length ranges from 2 to 1000 pixels.
		JMVUtils.setNumberModel(jPVSpinMaxCutLength, 25, 2, 1000, 1);
		JMVUtils.setPreferredWidth(jPVSpinMaxCutLength,110);
		
		jLabelMaxCutLength.setFont(FontTools.getSmallFont());
		jLabelMaxCutLength.setText("Max cut length (pixels):");
		jPanel1.setLayout(gridBagLayout2);
		jRadioVariable.setOpaque(false);
		jRadioVariable.setText("Variable shape");
		// Both radio buttons call selectingShape, which checks which one is selected.
		jRadioVariable.addActionListener(event->selectingShape());
		jRadioCustom.setOpaque(false);
		jRadioCustom.setText("Custom shape");
		jRadioCustom.addActionListener(event->selectingShape());
		
		// jLabel1 and jLabel2 are 15 by 15 opaque squares, green and red, placed in column 2 at
		// rows 5 and 2.
		jLabel1.setBackground(Color.green);
		jLabel1.setOpaque(true);
		jLabel1.setPreferredSize(new Dimension(15, 15));
		jLabel2.setBackground(Color.red);
		jLabel2.setOpaque(true);
		jLabel2.setPreferredSize(new Dimension(15, 15));
		group.add(jRadioVariable);
		group.add(jRadioCustom);
		add(jPanel1, BorderLayout.WEST);
		jPanel1.add(jLabelMin2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		jPanel1.add(jLabelMax2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanel1.add(jLabelCutAngle, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanel1.add(jPVSpinCutAngle, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanel1.add(jLabelHoleSize, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanel1.add(jPVSpinHoleSize, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanel1.add(jLabelApproxError, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanel1.add(jPVSpinApproxError, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		// The strut in row 7 has a vertical weight of 1 and absorbs the spare height, keeping the
		// rows at the top.
		jPanel1.add(component1, new GridBagConstraints(0, 7, 1, 1, 0.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(jRadioVariable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		jPanel1.add(jLabelMaxCutLength, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));
		jPanel1.add(jPVSpinMaxCutLength, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanel1.add(jRadioCustom, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		jPanel1.add(jLabel1, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 10), 0, 0));
		jPanel1.add(jLabel2, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 10), 0, 0));
		
	}
	
	/**
	 * Sets the area first, because the radio choice and updateShape both depend on it: null
	 * selects Variable shape and anything else selects Custom shape.
	 */
	public void initialize(Graphic area,int cutLength,double cutAngle,int interParticleSize,int contourApproximation) {
		this.area=area;
		if (area==null) jRadioVariable.setSelected(true);
		else jRadioCustom.setSelected(true);
		jPVSpinMaxCutLength.setValue(cutLength);
		// The incoming angle is in radians and is rounded to whole degrees, since the double round
		// trip may give 119.99999999999999 for 120.
		jPVSpinCutAngle.setValue((int)Math.round(Math.toDegrees(cutAngle)));
		jPVSpinHoleSize.setValue(interParticleSize);
		jPVSpinApproxError.setValue(contourApproximation);
		
		// Pushes the loaded shape to the linked views so they match the restored settings.
		updateShape();
	}
	
	public int getMaxCutLength() {
		return (Integer)jPVSpinMaxCutLength.getValue();
	}

	public int getContourApproximation() {
		return (Integer)jPVSpinApproxError.getValue();
	}
	
	public int getHoleSize() {
		return (Integer)jPVSpinHoleSize.getValue();
	}
	
	public double getCutAngle() {
		// For example, a spinner value of 130 is returned as about 2.2689 radians.
		return Math.toRadians((Integer)jPVSpinCutAngle.getValue());
	}
	/**
	 * Surcharge si besoin
	 */
	public void resetoDefaultValues() {
		// 130 degrees goes in as radians and initialize rounds it back to 130 on the spinner.
		initialize(null,25,Math.toRadians(130),10,3);
	}
	
	/**
	 * Surcharge si besoin
	 */
	public void closeAdditionalWindow(){}

	public void selectingShape() {
		// Choosing Variable shape drops any custom area.
		if (jRadioVariable.isSelected()) area = null;
		else {
			// Choosing Custom shape opens the area selection dialog with this page.
			AreaSelectionDialog dialog = new AreaSelectionDialog(this);
			WinUtil.centerOnScreen(dialog);
			dialog.setVisible(true);
			// If no area is set once the dialog has been shown, the page falls back to Variable
			// shape.
			if (area==null) jRadioVariable.setSelected(true);
		}
		updateShape();
	}
	
	public void updateShape() {
		boolean variableShape=area==null;
		Shape shape; 
		// A variable shape is shown as a 50 by 65 ellipse at the origin.
		if (variableShape) shape = new Ellipse2D.Float(0, 0, 50, 65);
		else {
			Shape s = area.getFillShape();
			Rectangle bounds = s.getBounds();
			// The custom shape is moved so its bounding box starts at 0,0; bounds at (120, 40)
			// give a shift of (-120, -40).
			AffineTransform trans=AffineTransform.getTranslateInstance(-bounds.x, -bounds.y);
			shape=trans.createTransformedShape(s);
		}
		// The tolerance sliders are enabled only for a custom shape.
		if (grainToleranceView!=null) grainToleranceView.enableSliders(!variableShape);
		if (grainSizeView!=null) grainSizeView.setMeanshape(shape);	
	}

	public ImageFrame getImageFrame() {
		return imageFrame;
	}

	public GrainToleranceView getGrainToleranceView() {
		return grainToleranceView;
	}
	
	public GrainSizeView getGrainSizeView() {
		return grainSizeView;
	}

	public Graphic getArea() {
		return area;
	}

	
	
	public void setGrainSizeView(GrainSizeView grainSizeView) {
		this.grainSizeView = grainSizeView;
	}

	public void setGrainToleranceView(GrainToleranceView grainToleranceView) {
		this.grainToleranceView = grainToleranceView;
	}

	public void setArea(Graphic area) {
		this.area = area;
	}


	

}
