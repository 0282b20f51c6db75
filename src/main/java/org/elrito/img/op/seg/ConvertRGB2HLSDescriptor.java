package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;

/**
 * Rendered-only descriptor that converts an sRGB three-band image to IHS through JAI's
 * ColorConvert.
 */
public class ConvertRGB2HLSDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	/** The resource strings that provide the general documentation
	    * and specify the parameter list for this operation. */
	   private static final String[][] resources = {
	       {"GlobalName",  "ConvertRGB2HLS"},
	       {"LocalName",   "ConvertRGB2HLS"},
	       {"Vendor",      "com.mycompany"},
	       {"Description", "Convert to IHS image in RGB space"},
	       {"DocURL",      ""},
	       {"Version",     "1.0"}
	   };

	   /** The names of the supported modes, i.e., "rendered" and/or "renderable". */
	   private static final String[] supportedModes = {"rendered"};

	   /**
	    * Constructor.
	    */
	   public ConvertRGB2HLSDescriptor() {
	       super(resources, supportedModes, 1, null, null, null, null);
	   }

	   /**
	    * Creates a new instance of <code>RenderableOp</code> in the rendered mode.
	    *
	    * @param paramBlock &lt;code>ParameterBlock&lt;/code> object
	    * 	used to store the source. The image used must
	    * be a 3 banded byte image in RGB space.
	    * @param renderHints &lt;code>RenderHints&lt;/code> object
	    * 	used for passing in hints for the operator.
	    * @return The desired &lt;code>RenderedOp&lt;/code> destination image.
	    */
	   @Override
	   public RenderedImage create(ParameterBlock paramBlock,
	                               RenderingHints renderHints) {

	       // Validate the form of the input ParameterBlock.
	       if (!validateSources(paramBlock)) {
	           return null;
	       }

	       RenderedImage imgSource = (RenderedImage)paramBlock.getRenderedSource(0);
	       // Target model: opaque, non-premultiplied, byte IHS.
	       ColorModel cm = new ComponentColorModel(
	               IHSColorSpace.getInstance(),
	               false,
	               false,
	               Transparency.OPAQUE,
	               DataBuffer.TYPE_BYTE);

	       // A source sample model that this IHS colour model cannot use gives null rather than an
	       // exception.
	       if (cm.isCompatibleSampleModel(imgSource.getSampleModel())) {
	           ParameterBlock pb = new ParameterBlock();
	           pb.addSource(imgSource);
	           pb.add(cm);
	           return JAI.create("ColorConvert", pb);
	       } else {
	           return null;
	       }
	   }
	    // Make sure there is a source image with three bands in sRGB space.
	   public boolean validateSources(ParameterBlock parameterblock) {
	        RenderedImage img = (RenderedImage)parameterblock.getRenderedSource(0);
	        // Besides the band count, the colour space must be sRGB; other spaces are rejected
	        // before any conversion.
	        return img != null && img.getSampleModel().getNumBands() == 3 &&
	        			img.getColorModel().getColorSpace().isCS_sRGB();
	    }

}
