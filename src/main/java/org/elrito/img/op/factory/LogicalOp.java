package org.elrito.img.op.factory;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

/**
 * Combines two images bit by bit (And, Or, Xor), or inverts one (Not), with the JAI logical
 * operation of the label's name.
 */
public class LogicalOp extends ImageFactoryOp {

	/**
	 * Apart from "None", each label is passed directly as the JAI operation name.
	 */
	public static final String[] logicalLabels = { "None", "And", "Or", "Xor", "Not" };

	/**
	 * The constructor's argument list is passed to the superclass unchanged.
	 */
	public LogicalOp(ImageFactoryView factoryView) {
		super("Logical", logicalLabels, 2, factoryView);
	}

	@Override
	public String getHelpEntry() {
		return "tools/logicalOp.htm";
	}

	@Override
	public PlanarImage process(PlanarImage source1, PlanarImage source2) {
		// The selected label is used as the JAI operation name for And, Or and Xor, so those
		// labels must keep the JAI spelling.
		String operator = getJComboBoxOpList().getSelectedItem().toString();
		if (operator.equals("None")) {
			// None returns the first source as it is, without restricting it to the area.
			return source1;
		}
		if (operator.equals("Not")) {
			// Not has one source: the second is hidden.
			imageFactoryView.setSource2ImgDisplay(false);
			return process_Not(source1, imageFactoryView.getArea());
		}
		// A binary image combined with a grey or colour one is converted first, as in ArithmeticOp.
		ParameterBlock pb = BinaryOp.isCompatibleImageType(source1, source2);
		// The result is limited to the area, the same as in the Not branch.
		PlanarImage dst = JAI.create(operator, pb, null);
		return Zone.applyZoneToImage(imageFactoryView.getArea(), dst);
	}

	/**
	 * The inverse of the image: each bit inverted, so a byte sample v becomes 255 - v and a binary
	 * image is swapped; then restricted to the area.
	 */
	public static PlanarImage process_Not(PlanarImage source1, Zone area) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(source1);
		PlanarImage dst = JAI.create("Not", pb, null);
		return Zone.applyZoneToImage(area, dst);
	}
}
