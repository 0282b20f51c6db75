/*
 * Applies the arithmetic operation chosen in the view's combo box to two images. The chosen label
 * itself serves as the JAI operation name. The sources are first made compatible by
 * BinaryOp.isCompatibleImageType, and the result is clipped to the view's area.
 */
package org.elrito.img.op.factory;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

public class ArithmeticOp extends ImageFactoryOp {
	
	public static final String[] arithmeticLabels = { "None", "Add", "Subtract", "Multiply", "Divide" };
	
	/**
	 * <p>Builds an instance of <strong>ArithmeticOp</strong>.</p>
	 * 
	 * @param factoryView the factoryView to control.
	 */
	public ArithmeticOp(ImageFactoryView factoryView) {		
		super("Arithmetic", arithmeticLabels, 2, factoryView);
	}
	
	@Override
	public String getHelpEntry() {
		return "tools/arithmeticOp.htm";
	}

	@Override
	public PlanarImage process(PlanarImage source1, PlanarImage source2) {
		String operator = getJComboBoxOpList().getSelectedItem().toString();
		// "None" returns the first source untouched, without area clipping.
		if (operator.equals("None"))
			return source1;
		
		ParameterBlock pb = BinaryOp.isCompatibleImageType(source1, source2);		
		PlanarImage dst = JAI.create(operator, pb, null);
		
		return Zone.applyZoneToImage(imageFactoryView.getArea(), dst);
	}	
}
