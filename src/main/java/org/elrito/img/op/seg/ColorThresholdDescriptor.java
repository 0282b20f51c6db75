package org.elrito.img.op.seg;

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
 * JAI operation descriptor for "ColorThreshold", its own rendered factory: a binary image (one bit
 * a pixel) of the pixels of a three-band image (RGB or IHS) whose three bands are all inside their
 * low/high range.
 */
public class ColorThresholdDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	/**
	 * GlobalName is the name given to JAI.create.
	 */
	private static final String[][] resources = {
		{"GlobalName", "ColorThreshold"},
		{"LocalName", "ColorThreshold"},
		{"Vendor", "com.jmvision"},
		{"Description", "Binary image of the pixels inside the thresholds of the three bands"},
		{"DocURL", ""},
		{"Version", "1.0"},
		{"arg0Desc", "low"},
		{"arg1Desc", "high"}
	};

	public static final String[] supportedModes = {"rendered"};

	private static final String[] paramNames = {"low", "high"};

	private static final Class[] paramClasses = {double[].class, double[].class};

	public ColorThresholdDescriptor() {
		// One source and two parameters, without defaults.
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		// A missing source, or one with fewer than three bands, gives null instead of an
		// exception.
		if (!validateSources(paramBlock)) {
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// Same bounds and tiles as the source, one bit a pixel.
		ImageLayout layout = new ImageLayout(src);
		// One bit per pixel, packed eight to a byte, with the same tile size as the source. The op
		// image writes only 0 or 1.
		SampleModel sm = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, src.getTileWidth(),
				src.getTileHeight(), 1);
		layout.setSampleModel(sm);
		// The colour model is derived from the one-bit sample model, so the result is shown as a
		// binary image.
		layout.setColorModel(PlanarImage.createColorModel(sm));
		// low and high are cast without checks. Each must hold at least three values, one per
		// tested band.
		return new ColorThresholdOpImage(src, hints, layout,
				(double[]) paramBlock.getObjectParameter(0), (double[]) paramBlock.getObjectParameter(1));
	}

	// The op image reads the first three bands.
	public boolean validateSources(ParameterBlock pb) {
		RenderedImage img = pb.getRenderedSource(0);
		return img != null && img.getSampleModel().getNumBands() >= 3;
	}
}
