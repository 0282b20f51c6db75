package org.elrito.img.op.binary;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.ROI;

import org.elrito.tools.JmvThread;

/**
 * JAI operation descriptor for "countpixels", its own rendered factory: the binary source passed
 * through, with the property "countpixels" = long[] {pixels at 0, pixels at 1} inside the ROI.
 */
public class CountPixelsDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

	/**
	 * GlobalName is the name given to JAI.create. arg0Desc and arg1Desc describe the parameters in
	 * the order of paramNames.
	 */
	private static final String[][] resources = {
		{"GlobalName", "countpixels"},
		{"LocalName", "countpixels"},
		{"Vendor", "com.jmvision"},
		{"Description", "Counts the pixels at 0 and at 1 of a binary image in a region"},
		{"DocURL", ""},
		{"Version", "1.0"},
		{"arg0Desc", "the region of interest"},
		{"arg1Desc", "the thread of the job, which may stop the count (may be null)"}
	};

	public static final String[] supportedModes = {"rendered"};

	private static final String[] paramNames = {"roi", "thread"};

	/**
	 * Same order as paramNames: create reads the ROI at index 0 and the thread at index 1.
	 */
	private static final Class[] paramClasses = {ROI.class, JmvThread.class};

	public CountPixelsDescriptor() {
		// One source and two parameters, without defaults.
		super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
	}

	public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
		// A source that is not binary gives null rather than an exception.
		if (!validateSources(paramBlock)) {
			return null;
		}
		RenderedImage src = paramBlock.getRenderedSource(0);
		// The source layout is kept, so the output has the binary sample model of the source.
		return new CountPixelsOpImage(src, hints, new ImageLayout(src), (ROI) paramBlock.getObjectParameter(0),
				(JmvThread) paramBlock.getObjectParameter(1));
	}

	// The source must be a binary image.
	public boolean validateSources(ParameterBlock pb) {
		RenderedImage img = pb.getRenderedSource(0);
		return img != null && ImageUtil.isBinary(img.getSampleModel());
	}
}
