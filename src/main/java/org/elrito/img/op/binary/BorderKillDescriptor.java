package org.elrito.img.op.binary;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

/**
 * This class is for remove all the objects that toucher the borders of an image
 * 
 * 
 *******************************************************************************/
public class BorderKillDescriptor extends OperationDescriptorImpl implements
		RenderedImageFactory {

	/**
	 * The resource strings that provide the general documentation and
	 * specify the parameter list for this operation.
	 */
	private static final String[][] resources = {
			{
					"GlobalName",
					"BorderKill",
			},
			{
					"LocalName",
					"BorderKill",
			},
			{
					"Vendor",
					"com.jmvision",
			},
			{
					"Description",
					"Performs a border kill of an image",
			},
			{
					"DocURL",
					"",
			},

			{
					"Version",
					"1.0",
			}, };

	/** The parameter names for the BorderKill operation. */
	private static final String[] paramNames = { "left", "top", "right",
			"bottom", "tileFramework", "Area" };

	/**
	 * Only rendered mode is offered.
	 */
	public static final String[] supportedModes = { "rendered" };

	/** The parameter class types for the BorderKill operation. * */
	private static final Class[] paramClasses = { Boolean.class, Boolean.class,
			Boolean.class, Boolean.class, List.class, Zone.class };

	/**
	 * All four borders are killed by default. tileFramework defaults to null, but the op image
	 * reads entries 0 and 1 from it, so it must be supplied.
	 */
	private static final Object[] paramDefaults = { Boolean.TRUE, Boolean.TRUE,
			Boolean.TRUE, Boolean.TRUE, null, null };

	/** Constructor. */
	public BorderKillDescriptor() {

		// Exactly one source image.
		super(resources, supportedModes, 1, paramNames, paramClasses,
				paramDefaults, null);
	}

	/**
	 * Creates a <code>RenderedImage</code> representing the operation with
	 * the specified parameters.
	 * 
	 * @param paramBlock
	 *            The source Image(s) and parameters.
	 * @param renderHints
	 *            <code>RenderingHints</code> to take advantage of for the
	 *            current rendering.
	 */
	public RenderedImage create(ParameterBlock paramBlock,
			RenderingHints renderHints) {

		// Verify the validity of the source.
		if (!validateSources(paramBlock)) {
			// An invalid source yields null rather than an exception.
			return null;
		}
		// Get the source image.
		PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);

		// renderHints must not be null. The default tile cache is added only when no cache hint is
		// present.
		if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
			renderHints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI
					.getDefaultInstance().getTileCache()));
		}

		// Create the destination image.
		return new BorderKillOpImage(source, new ImageLayout(source),
				renderHints, (Boolean) paramBlock.getObjectParameter(0),
				(Boolean) paramBlock.getObjectParameter(1),
				(Boolean) paramBlock.getObjectParameter(2),
				(Boolean) paramBlock.getObjectParameter(3),
				(List) paramBlock.getObjectParameter(4),
				(Zone) paramBlock.getObjectParameter(5));
	}

	/**
	 * Validates the source. The source image must exist and be binary.
	 */
	public boolean validateSources(ParameterBlock paramBlock) {
		RenderedImage img = paramBlock.getRenderedSource(0);
		// The source must have a binary sample model.
		return img != null && ImageUtil.isBinary(img.getSampleModel());
	}

}
