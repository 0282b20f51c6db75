package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.MaxFilterDescriptor;
import javax.media.jai.operator.MaxFilterShape;
import javax.media.jai.operator.MedianFilterDescriptor;
import javax.media.jai.operator.MedianFilterShape;
import javax.media.jai.operator.MinFilterDescriptor;
import javax.media.jai.operator.MinFilterShape;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.elrito.img.seg.data.Zone;

/**
 * Nonlinear Filtering operation
 */
public class NonLinearFilterOp extends ImageFactoryOp
{
	/**
	 * The order matters because process selects the filter by index: 0 is none, 1 median, 2 min, 3
	 * max, and any other index is Kuwahara.
	 */
	public static final String[] medianLabels = {"None", "Median", "Min", "Max", "Kuwahara"};

	//******************************************
	//					CONSTANT												*
	//******************************************
	private static String[] filterShape = {"Square", "Separable square", "Plus", "X"};

	//******************************************
	//					DATA MEMBERS										    *
	//******************************************
	private JLabel jLabelSize = new JLabel();
	//Combo contains the filter size
	private JComboBox jComboBoxSize = new JComboBox();
	private JPanel jPanelFilterSizeParam = new JPanel();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private Component component1 = Box.createHorizontalStrut(8);
	private JLabel jLabelShape = new JLabel();
	/**
	 * The shape indices 0 to 3 must match the switch cases in getMedianFilter, getMinFilter and
	 * getMaxFilter.
	 */
	private JComboBox jComboShape = new JComboBox(filterShape);

	//******************************************
	//					CONSTRUCTOR									    *
	//******************************************

	/**
	 * Constructor
	 * @param	imageFactoryView
	 */
	public NonLinearFilterOp(ImageFactoryView imageFactoryView)
	{
		super("Nonlinear Filtering", medianLabels, 1, imageFactoryView);
		try
		{
			iniFilterSize();
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Initializes this
	 */
	private void jbInit()
	{
		jPanelFilterSizeParam.setLayout(gridBagLayout3);
		jLabelSize.setText("Filter size :");
		jComboBoxSize.addItemListener(imageFactoryView.getOperatorItemListener());
		jLabelShape.setText("Filter shape :");
		jComboShape.addItemListener(imageFactoryView.getOperatorItemListener());

		//Component
		jPanelFilterSizeParam.add(component1, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0 ,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		//jComboShape
		jPanelFilterSizeParam.add(jComboShape,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 2, 7, 5), 0, 0));

		//jLabelSize
		jPanelFilterSizeParam.add(jLabelSize,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 5, 7, 0), 0, 0));
		//jComboBoxSize
		jPanelFilterSizeParam.add(jComboBoxSize,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 2, 7, 5), 0, 0));
		//jLabelShape
		jPanelFilterSizeParam.add(jLabelShape,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 5, 7, 0), 0, 0));
	}

	/**
	 * Initializes the filter size.
	 */
	private void iniFilterSize()
	{
		//Set the size of the mask (odd sizes from 3 to 21)
		for (int i = 0; i < 10; i++)
			jComboBoxSize.addItem(((i * 2) + 3));
	}

	/*********************************************************************/
	/*	Overwrites										    *
	/*********************************************************************/

	/**
	 * Gets the help entry
	 * @return help entry
	 */
	public String getHelpEntry()
	{
		return ("tools/nonLinearFilterOp.htm");
	}

	/**
	 * Non linear filter.
	 * @param source1
	 * @param source2
	 * @return the processed PlanarImage
	 */
	public PlanarImage process(PlanarImage source1, PlanarImage source2)
	{
		PlanarImage dst = null;
		// The filter is chosen by index, not by label, so reordering medianLabels changes which
		// filter runs.
		int operator = getJComboBoxOpList().getSelectedIndex();
		if (operator == 0)
			return (source1);

		//Set the Parameters of the nonLinear filter in the parameters panel
		jComboShape.setVisible(true);
		jLabelShape.setVisible(true);
		imageFactoryView.getJPanelParam().add(jPanelFilterSizeParam, BorderLayout.NORTH);

		if (operator == 1)
		{
			// The combo only holds odd sizes from 3 to 21, so "size" always has a centre pixel.
			dst = median(source1, getMedianFilter(jComboShape.getSelectedIndex()), ((Integer) jComboBoxSize.getSelectedItem()).intValue(), imageFactoryView.getArea());
		}
		else if (operator == 2)
		{
			dst = min(source1, getMinFilter(jComboShape.getSelectedIndex()), ((Integer) jComboBoxSize.getSelectedItem()).intValue(), imageFactoryView.getArea());
		}
		else if (operator == 3)
		{
			dst = max(source1, getMaxFilter(jComboShape.getSelectedIndex()), ((Integer) jComboBoxSize.getSelectedItem()).intValue(), imageFactoryView.getArea());
		}
		else
		{
			//NOTE Kuwahara does only take size as a parameter.
			jComboShape.setVisible(false);
			jLabelShape.setVisible(false);
			dst = kuwahara(source1, ((Integer) jComboBoxSize.getSelectedItem()).intValue(), imageFactoryView.getArea());
		}
		return (dst);
	}

	//******************************************
	//				OPERATORS CALL										*
	//******************************************

	/**
	 * Median filtering operation
	 * @param source1
	 * @param shape
	 * @param size
	 * @param area
	 * @return PlanarImage
	 */
	public static PlanarImage median(PlanarImage source1, MedianFilterShape shape, int size, Zone area)
	{
		ParameterBlock pb = new ParameterBlock();
		// The source is wrapped, then passed through BinaryOp.formatIfBinary before filtering. The
		// same pattern is used in min, max and kuwahara.
		pb.addSource(BinaryOp.formatIfBinary(PlanarImage.wrapRenderedImage(source1)));
		pb.add(shape); //Specify the filter shape
		pb.add(size); //Specify the filter size
		PlanarImage dst = JAI.create("medianfilter", pb, null);
		return (Zone.applyZoneToImage(area, dst));
	}

	/**
	 * Min filtering operation
	 * @param source1
	 * @param shape
	 * @param size
	 * @param area
	 * @return PlanarImage
	 */
	public static PlanarImage min(PlanarImage source1, MinFilterShape shape, int size, Zone area)
	{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(BinaryOp.formatIfBinary(PlanarImage.wrapRenderedImage(source1)));
		pb.add(shape); //Specify the filter shape
		pb.add(size); //Specify the filter size
		PlanarImage dst = JAI.create("minfilter", pb, null);
		return (Zone.applyZoneToImage(area, dst));
	}

	/**
	 * max filtering operation
	 * @param source1
	 * @param shape
	 * @param size
	 * @param area
	 * @return PlanarImage
	 */
	public static PlanarImage max(PlanarImage source1, MaxFilterShape shape, int size, Zone area)
	{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(BinaryOp.formatIfBinary(PlanarImage.wrapRenderedImage(source1)));
		pb.add(shape); //Specify the filter shape
		pb.add(size); //Specify the filter size
		PlanarImage dst = JAI.create("maxfilter", pb, null);
		return (Zone.applyZoneToImage(area, dst));
	}

	/**
	 * Kuwahara filtering operation
	 * @param source1
	 * @param size
	 * @param area
	 * @return PlanarImage
	 */
	public static PlanarImage kuwahara(PlanarImage source1, int size, Zone area)
	{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(BinaryOp.formatIfBinary(PlanarImage.wrapRenderedImage(source1)));
		pb.add(size); //Specify the filter size
		// This uses the operation registered as "Kuwahara", which takes only a size and no shape.
		PlanarImage dst = JAI.create("Kuwahara", pb, null);
		return (Zone.applyZoneToImage(area, dst));
	}

	/**
	 * Gets a median filter according to the shape index.
	 * @param index
	 * @return MedianFilterShape
	 */
	public MedianFilterShape getMedianFilter(int index)
	{
		switch (index)
		{
			case 0:
				return MedianFilterDescriptor.MEDIAN_MASK_SQUARE;
			case 1:
				return MedianFilterDescriptor.MEDIAN_MASK_SQUARE_SEPARABLE;
			case 2:
				return MedianFilterDescriptor.MEDIAN_MASK_PLUS;
			case 3:
				return MedianFilterDescriptor.MEDIAN_MASK_X;
		}
		// Any index outside 0 to 3 falls back to the square mask. The same fallback applies in
		// getMinFilter and getMaxFilter.
		return MedianFilterDescriptor.MEDIAN_MASK_SQUARE;
	}

	/**
	 * Gets a min filter according to the shape index.
	 * @param index
	 * @return MinFilterShape
	 */
	public MinFilterShape getMinFilter(int index)
	{
		switch (index)
		{
			case 0:
				return MinFilterDescriptor.MIN_MASK_SQUARE;
			case 1:
				return MinFilterDescriptor.MIN_MASK_SQUARE_SEPARABLE;
			case 2:
				return MinFilterDescriptor.MIN_MASK_PLUS;
			case 3:
				return MinFilterDescriptor.MIN_MASK_X;
		}
		return MinFilterDescriptor.MIN_MASK_SQUARE;
	}

	/**
	 * Gets a Max filter according to the shape index.
	 * @param index
	 * @return MaxFilterShape
	 */
	public MaxFilterShape getMaxFilter(int index)
	{
		switch (index)
		{
			case 0:
				return MaxFilterDescriptor.MAX_MASK_SQUARE;
			case 1:
				return MaxFilterDescriptor.MAX_MASK_SQUARE_SEPARABLE;
			case 2:
				return MaxFilterDescriptor.MAX_MASK_PLUS;
			case 3:
				return MaxFilterDescriptor.MAX_MASK_X;
		}
		return MaxFilterDescriptor.MAX_MASK_SQUARE;
	}
}
