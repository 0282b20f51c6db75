/*
 * Builds a one-source gradient filter for the image factory. The selected combo entry supplies a
 * pair of JAI kernels, which are passed with the source to the "gradientmagnitude" operation, and
 * the result is limited to the view's current zone; the static process can also be called directly
 * with explicit kernels and zone.
 */
package org.elrito.img.op.factory;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

public class GradientOp extends ImageFactoryOp {

	public GradientOp(ImageFactoryView factoryView) {
		super("Gradient Filtering", MagnitudeFilters.values(), 1, factoryView);
	}

	@Override
	public String getHelpEntry() {
		return "tools/gradientFilterOp.htm";
	}

	@Override
	public PlanarImage process(PlanarImage source1, PlanarImage source2) {
		int operator = getJComboBoxOpList().getSelectedIndex();
		// Index 0 means no filter, so the source object itself goes back to the caller.
		if (operator == 0) {
			// Nothing to do. Do not return a copy !
			return source1;
		}
		KernelJAI[] kernel = ((MagnitudeFilters) getJComboBoxOpList()
		    .getSelectedItem()).getKernelJAI();
		return process(source1, kernel, imageFactoryView.getArea());
	}

	public static PlanarImage process(PlanarImage source1, KernelJAI[] kernel, Zone area) {
		ParameterBlock paramBlock = new ParameterBlock();
		paramBlock.addSource(BinaryOp.formatIfBinary(
		    PlanarImage.wrapRenderedImage(source1)));
		// The first two kernel entries are the two kernels the operation reads; an array shorter
		// than two throws ArrayIndexOutOfBoundsException here.
		paramBlock.add(kernel[0]);
		paramBlock.add(kernel[1]);
		PlanarImage dst = JAI.create("gradientmagnitude", paramBlock, null);

		return Zone.applyZoneToImage(area, dst);
	}
}
