package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;

/**
 * JAI operation descriptor for "ColorTresholdMask", its own rendered factory: a mask of the same
 * format as the three-band byte source, 0 where the first three bands are all inside their low/high
 * range and 255 in every band elsewhere.
 */
public class ColorTresholdMaskDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	/**
	 * GlobalName keeps the spelling "Treshold", and callers of JAI.create must use it exactly.
	 */
	private static final String[][] resources = {
		{"GlobalName", "ColorTresholdMask"},
		{"LocalName", "ColorTresholdMask"},
		{"Vendor", "com.jmvision"},
		{"Description", "Mask of the pixels outside the thresholds of the three bands"},
		{"DocURL", ""},
		{"Version", "1.0"},
		{"arg0Desc", "low"},
		{"arg1Desc", "high"}
	};

	public static final String[] supportedModes = {"rendered"};

	private static final String[] paramNames = {"low", "high"};

	private static final Class[] paramClasses = {double[].class, double[].class};

	public ColorTresholdMaskDescriptor() {
		// One source and two parameters, without defaults.
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		if (!validateSources(paramBlock)) {
			// A missing source, or one with fewer than three bands, gives null instead of an
			// exception.
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// The layout copies the source's, so the mask has its format, bounds and tiles. low and
		// high each need at least three values.
		return new ColorTresholdMaskOpImage(src, hints, new ImageLayout(src),
				(double[]) paramBlock.getObjectParameter(0), (double[]) paramBlock.getObjectParameter(1));
	}

	// The op image reads and writes the first three bands.
	public boolean validateSources(ParameterBlock pb) {
		RenderedImage img = pb.getRenderedSource(0);
		return img != null && img.getSampleModel().getNumBands() >= 3;
	}
}
