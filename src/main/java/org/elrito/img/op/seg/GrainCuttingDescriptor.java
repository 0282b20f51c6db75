package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.TiledImage;

import org.elrito.ImageFrame;

/**
 * Rendered-only descriptor that creates a GrainCuttingOpImage from a single-band source and nine
 * parameters.
 */
public class GrainCuttingDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	/** The resource strings that provide the general documentation
	    * and specify the parameter list for this operation. */
	
    private static final String[][] resources = {
        {"GlobalName",  "GrainCutting"},
        {"LocalName",   "GrainCutting"},
        {"Vendor",      "com.mycompany"},
        {"Description", "A sample operation that thresholds source pixels"},
        {"DocURL",      "http://www.mycompany.com/SampleDescriptor.html"},
        {"Version",     "1.0"},
        {"arg0Desc",    "minPerimeter"},
        {"arg1Desc",    "maxPerimeter"},
        {"arg2Desc",    "bridgeLength"},
        {"arg3Desc",    "holeSize"},
        {"arg4Desc",    "ApproximationError"},
        {"arg5Desc",    "CutAngle"},
        {"arg6Desc",    "ShapeLimit"},
        {"arg7Desc",    "Pogress bar"},
        {"arg8Desc",    "temp"}
        
    };

    /** The names of the supported modes, i.e., "rendered" and/or "renderable". */
    public static final String[] supportedModes = {"rendered"};

    /** The default values of the parameters. */
    public static final Object[] paramDefaults = {(30),(300),(25f),(10),(3),2.88, null,null,null};
    /** The name of parameters. */
    private static final String[] paramNames = {"minPerimeter", "maxPerimeter", "bridgeLength", "holeSize", "ApproximationError", "CutAngle","ShapeLimit","Pogress bar","temp"};

    /** The class types of parameters. */
    private static final Class[] paramClasses = {Integer.class,Integer.class, Float.class,Integer.class,Integer.class,Double.class, Object.class,Object.class,Object.class};

    /**
     * Constructor.
     */
    public GrainCuttingDescriptor() {
        super(resources, supportedModes, 1,
              paramNames, paramClasses,
              paramDefaults, null);
    }
    /**
	    * Creates a new instance of <code>RenderableOp</code> in the rendered mode.
	    *
	    * @param paramBlock &lt;code>ParameterBlock&lt;/code> object
	    * 	used to store the source. The image used must
	    * be a single banded image.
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

           RenderedImage source = (RenderedImage)paramBlock.getRenderedSource(0);
           // A second source is read here, although the descriptor declares one source.
           RenderedImage gradient = (RenderedImage)paramBlock.getRenderedSource(1);
           // A non-null gradient is replaced by a single-tile copy of the gradient.
           if(gradient!=null)
               gradient =new TiledImage(gradient,gradient.getWidth(),gradient.getHeight());
           // The hints must not be null; a default tile cache is added when none is given.
           if( renderHints.get(JAI.KEY_TILE_CACHE)==null)
               renderHints.add(new RenderingHints( JAI.KEY_TILE_CACHE,JAI.getDefaultInstance().getTileCache()));
           // Output is one tile the size of the source, anchored at the origin.
           ImageLayout imagelayout=new ImageLayout(0, 0, source.getWidth(), source.getHeight(),
                   0, 0, source.getWidth(), source.getHeight(),
                   source.getSampleModel(),source.getColorModel());
           // The source becomes one tile covering the whole image.
           source =new TiledImage(source,source.getWidth(),source.getHeight());
           Object progress=paramBlock.getObjectParameter(7);
           Object tempFrame=paramBlock.getObjectParameter(8);
           // The progress and frame objects are taken out and cleared from the block, so the
           // caller's block no longer holds them after create.
           paramBlock.set(null, 7);
           paramBlock.set(null, 8);

	       return new GrainCuttingOpImage(source, gradient,
                   imagelayout,renderHints,
                   paramBlock.getIntParameter(0),                   
                   paramBlock.getIntParameter(1),
                   paramBlock.getFloatParameter(2),
                   paramBlock.getIntParameter(3),
                   paramBlock.getIntParameter(4),
                   paramBlock.getDoubleParameter(5),
                   (double[])paramBlock.getObjectParameter(6),
                   progress,(ImageFrame)tempFrame);
	   }
	    // Make sure the source is a single banded image.
	   public boolean validateSources(ParameterBlock parameterblock) {
         RenderedImage img = (RenderedImage)parameterblock.getRenderedSource(0);
         // The source is not checked for null, so a missing source throws here.
         if (img.getSampleModel().getNumBands() != 1)
             return false;
            return true;
	    }


}
