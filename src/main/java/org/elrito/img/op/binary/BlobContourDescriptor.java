package org.elrito.img.op.binary;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;

import org.elrito.tools.LayoutUtil;

/**
 * This class is for descovering the countour(borders) of Blobs in an
 * image.
 *******************************************************************************/
public class BlobContourDescriptor extends OperationDescriptorImpl implements
		RenderedImageFactory {

	/**
	 * The single arg0Desc entry describes the only parameter.
	 */
	private static final String[][] resources = {
			{
					"GlobalName",
					"BlobContour",
			},
			{
					"LocalName",
					"BlobContour",
			},
			{
					"Vendor",
					"com.mycompany",
			},
			{
					"Description",
					"A sample operation that thresholds source pixels",
			},
			{
					"DocURL",
					"http://www.mycompany.com/SampleDescriptor.html",
			},

			{
					"Version",
					"1.0",
			},
			{
					"arg0Desc", "blobCoord",
			},

	};

	/**
	 * blobCoord is a Vector of int[]{x, y} start points. It has no default, so it must be
	 * supplied.
	 */
	private static final String[] paramNames = { "blobCoord", };
	public static final String[] supportedModes = { "rendered" };
	private static final Class[] paramClasses = { Vector.class };

	public BlobContourDescriptor() {

		// Exactly one source image.
		super(resources, supportedModes, 1, paramNames, paramClasses, null,
				null);
	}

	/**
	 * Creates the BlobContourOpImage. The <code>ImageLayout</code> hint is
	 * used if present, otherwise the layout of the source image.
	 */
	public RenderedImage create(ParameterBlock paramBlock,
			RenderingHints renderHints) {

		// Verify the validity of the source image.
		if (!validateSources(paramBlock)) {
			// An invalid source yields null rather than an exception.
			return null;
		}
		RenderedImage img = paramBlock.getRenderedSource(0);

		// Take the layout from the hints or from the source image.
		ImageLayout layout = LayoutUtil.getImageLayoutHint(renderHints);

		// Without a layout hint, the destination copies the source layout.
		if (layout == null) {
			layout = new ImageLayout(img);
		}

		// renderHints must not be null. The default tile cache is added only when no cache hint is
		// present.
		if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
			renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI
					.getDefaultInstance().getTileCache()));
		}

		return new BlobContourOpImage(img, renderHints, layout,
				(Vector) paramBlock.getObjectParameter(0));
	}

	/**
	 * Validate input parameters.
	 */
	public boolean validateParameters(ParameterBlock paramBlock) {
		// Every parameter block passes. The Vector elements are cast to int[] only when the image
		// is computed.
		return true;
	}

	/**
	 * Validate source. The source image has one band.
	 */
	public boolean validateSources(ParameterBlock paramBlock) {
		// Only the band count is checked here; a data type other than byte fails at compute time.
		return paramBlock.getRenderedSource(0) != null
				&& paramBlock.getRenderedSource(0).getSampleModel()
						.getNumBands() == 1;
	}
}
