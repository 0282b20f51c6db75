package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;

import org.elrito.img.seg.data.Zone;

/**
 * JAI operation descriptor for "ApplyArea", its own rendered factory: the source limited to a
 * zone, with the same format and bounds; the pixels outside the zone are 0.
 */
public class ApplyAreaDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	/**
	 * GlobalName is the name passed to JAI.create. arg0Desc describes the Area parameter.
	 */
	private static final String[][] resources = {
		{"GlobalName", "ApplyArea"},
		{"LocalName", "ApplyArea"},
		{"Vendor", "com.jmvision"},
		{"Description", "Keeps the pixels of an image inside an area"},
		{"DocURL", ""},
		{"Version", "1.0"},
		{"arg0Desc", "the area"}
	};

	public static final String[] supportedModes = {"rendered"};

	private static final String[] paramNames = {"Area"};

	private static final Class[] paramClasses = {Zone.class};

	public ApplyAreaDescriptor() {
		// One source and one parameter, without default.
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		// A missing source gives null instead of an exception.
		if (!validateSources(paramBlock)) {
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// The layout copies the source's, so the format, bounds and tiles stay the same. The zone
		// is read only from parameter 0.
		return new ApplyAreaOpImage(src, hints, new ImageLayout(src), (Zone) paramBlock.getObjectParameter(0));
	}

	public boolean validateSources(ParameterBlock pb) {
		// Only the source is checked here, not the Area parameter.
		return pb.getRenderedSource(0) != null;
	}
}
