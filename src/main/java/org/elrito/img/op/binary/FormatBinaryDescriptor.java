package org.elrito.img.op.binary;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * JAI operation descriptor for "formatbinary", its own rendered factory: a binary image made an
 * 8-bit gray image, 0 staying 0 and 1 becoming 255.
 */
public class FormatBinaryDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	private static final String[][] resources = {
		{"GlobalName", "formatbinary"},
		{"LocalName", "formatbinary"},
		{"Vendor", "com.jmvision"},
		{"Description", "Converts a binary image to a byte image of 0 and 255"},
		{"DocURL", ""},
		{"Version", "1.0"}
	};

	public static final String[] supportedModes = {"rendered"};

	public FormatBinaryDescriptor() {
		// One source and no parameters.
		super(resources, supportedModes, 1, null, null, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		// A source that is not binary gives null rather than an exception.
		if (!validateSources(paramBlock)) {
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// Same bounds and tiles as the source, one byte band with a gray colour model.
		ImageLayout layout = new ImageLayout(src);
		// The source tile size is reused, so every output tile matches one source tile.
		int tileWidth = src.getTileWidth();
		// One byte a pixel, rows tileWidth bytes apart, and the single band at offset 0.
		SampleModel sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, tileWidth, src.getTileHeight(), 1,
				tileWidth, new int[] {0});
		layout.setSampleModel(sm);
		// A one-band byte sample model gets a gray colour model, so 255 shows as white.
		layout.setColorModel(PlanarImage.createColorModel(sm));
		return new FormatBinaryOpImage(src, hints, layout);
	}

	// The source must be a binary image.
	public boolean validateSources(ParameterBlock pb) {
		RenderedImage img = pb.getRenderedSource(0);
		return img != null && ImageUtil.isBinary(img.getSampleModel());
	}
}
