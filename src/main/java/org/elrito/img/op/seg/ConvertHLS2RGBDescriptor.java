package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;

/**
 * Rendered-only descriptor for an operation taking one three-band source and producing an RGB
 * image.
 */
public class ConvertHLS2RGBDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	/** The resource strings that provide the general documentation
	    * and specify the parameter list for this operation. */
	   private static final String[][] resources = {
	       {"GlobalName",  "ConvertHLS2RGB"},
	       {"LocalName",   "ConvertHLS2RGB"},
	       {"Vendor",      "com.mycompany"},
	       {"Description", "Convert to RGB image in IHS space"},
	       {"DocURL",      ""},
	       {"Version",     "1.0"}
	   };

	   /** The names of the supported modes, i.e., "rendered" and/or "renderable". */
	   private static final String[] supportedModes = {"rendered"};

	   /**
	    * Constructor.
	    */
	   public ConvertHLS2RGBDescriptor() {
	       // One source and no parameters.
	       super(resources, supportedModes, 1, null, null, null, null);
	   }

	   /**
	    * Creates a new instance of <code>RenderableOp</code> in the rendered mode.
	    *
	    * @param paramBlock &lt;code>ParameterBlock&lt;/code> object
	    * 	used to store the source. The image used must
	    * be 3 banded.
	    * @param renderHints &lt;code>RenderHints&lt;/code> object
	    * 	used for passing in hints for the operator.
	    * @return The desired &lt;code>RenderedOp&lt;/code> destination image.
	    */
	   @Override
	   public RenderedImage create(ParameterBlock paramBlock,
	                               RenderingHints renderHints) {

	       // Validate the form of the input ParameterBlock.
	       if (!validateSources(paramBlock)) {
	           // Returning null instead of throwing means callers must check the result.
	           return null;
	       }

	       RenderedImage imgSource = (RenderedImage)paramBlock.getRenderedSource(0);

	       // The output layout is copied from the source, so tiling and sample model match the
	       // input.
	       return new ConvertHLS2RGBOpImage(imgSource,renderHints,
	    		   new ImageLayout(imgSource));
	   }
	    // Make sure there is a source image with three bands.
	   public boolean validateSources(ParameterBlock parameterblock) {
	        RenderedImage img = (RenderedImage)parameterblock.getRenderedSource(0);
	        // A null source is rejected here; the band count is the only format check.
	        return img != null && img.getSampleModel().getNumBands() == 3;
	    }

}
