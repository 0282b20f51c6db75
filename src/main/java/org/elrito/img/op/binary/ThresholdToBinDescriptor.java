package org.elrito.img.op.binary;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * JAI operation descriptor for "ThresholdToBin", its own rendered factory: a binary image (one bit
 * a pixel) of the pixels of a one-band image that lie between low and high.
 */
public class ThresholdToBinDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	private static final String[][] resources = {
		{"GlobalName", "ThresholdToBin"},
		{"LocalName", "ThresholdToBin"},
		{"Vendor", "com.jmvision"},
		{"Description", "Binary image of the pixels between low and high"},
		{"DocURL", ""},
		{"Version", "1.0"},
		{"arg0Desc", "low"},
		{"arg1Desc", "high"}
	};

	public static final String[] supportedModes = {"rendered"};

	private static final String[] paramNames = {"low", "high"};

	private static final Class[] paramClasses = {Integer.class, Integer.class};

	public ThresholdToBinDescriptor() {
		// One source and two parameters, without defaults.
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		if (!validateSources(paramBlock)) {
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// getIntParameter needs Integer parameters, as paramClasses declares. A low above high
		// selects the wrapped range.
		return new ThresholdToBinOpImage(src, hints, binaryLayout(src),
				paramBlock.getIntParameter(0), paramBlock.getIntParameter(1));
	}

	/**
	 * The layout of the source (bounds and tiles) with a one-bit packed sample model and its
	 * two-entry colour model.
	 */
	static ImageLayout binaryLayout(RenderedImage src) {
		ImageLayout layout = new ImageLayout(src);
		// One band of one bit a pixel, with tiles the size of the source's, so each output tile
		// matches one source tile.
		SampleModel sm = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, src.getTileWidth(),
				src.getTileHeight(), 1);
		layout.setSampleModel(sm);
		layout.setColorModel(PlanarImage.createColorModel(sm));
		return layout;
	}

	// A one-band source is needed.
	public boolean validateSources(ParameterBlock pb) {
		RenderedImage img = pb.getRenderedSource(0);
		// Only the band count is checked here. A source of any data type other than byte fails
		// later, in computeRect.
		return img != null && img.getSampleModel().getNumBands() == 1;
	}
}
