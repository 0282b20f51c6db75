package org.elrito.img.op.binary;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;

/**
 * JAI operation descriptor for "NotBinary", its own rendered factory: the inverse of a binary
 * image, in the same format.
 */
public class NotBinaryDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	private static final String[][] resources = {
		{"GlobalName", "NotBinary"},
		{"LocalName", "NotBinary"},
		{"Vendor", "com.jmvision"},
		{"Description", "Inverts a binary image"},
		{"DocURL", ""},
		{"Version", "1.0"}
	};

	public static final String[] supportedModes = {"rendered"};

	public NotBinaryDescriptor() {
		// One source and no parameters.
		super(resources, supportedModes, 1, null, null, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		// A source that is not binary gives null rather than an exception.
		if (!validateSources(paramBlock)) {
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// The source layout is kept, so the result is binary and packed like the source.
		return new NotBinaryOpImage(src, hints, new ImageLayout(src));
	}

	// The source must be a binary image.
	public boolean validateSources(ParameterBlock pb) {
		RenderedImage img = pb.getRenderedSource(0);
		// isBinary accepts only a one-band sample model packed one bit a pixel.
		return img != null && ImageUtil.isBinary(img.getSampleModel());
	}
}
