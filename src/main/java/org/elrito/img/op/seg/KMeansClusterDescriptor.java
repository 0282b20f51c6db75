package org.elrito.img.op.seg;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;

/**
 * Rendered-only descriptor for k-means clustering, taking initial cluster values and an optional
 * Zone.
 */
public class KMeansClusterDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	/** The resource strings that provide the general documentation
	    * and specify the parameter list for this operation. */
	   private static final String[][] resources = {
	       {"GlobalName",  "KMeansCluster"},
	       {"LocalName",   "KMeansCluster"},
	       {"Vendor",      "com.jmvision"},
	       {"Description", "perform k-means clustering"},
	       {"DocURL",      ""},
	       {"Version",     "1.0"}
	   };

	   /** The names of the supported modes, i.e., "rendered" and/or "renderable". */
	   public static final String[] supportedModes = {"rendered"};

	    /** The default values of the parameters. */
	    public static final Object[] paramDefaults = {null,null};
	    /** The name of parameters. */
	    private static final String[] paramNames = {"clusters","Area"};

	    /** The class types of parameters. */
	    private static final Class[] paramClasses = {double[][].class, Zone.class};
	    /**
	     * Constructor.
	     */ 
	   public KMeansClusterDescriptor() {
	       super(resources, supportedModes, 1, paramNames, paramClasses, paramDefaults, null);
	   }

	   /**
	    * Creates a new instance of <code>RenderableOp</code> in the rendered mode.
	    *
	    * @param parameterblock &lt;code>ParameterBlock&lt;/code> object
	    * 	used to store the source and the parameters.
	    * @param renderHints &lt;code>RenderHints&lt;/code> object
	    * 	used for passing in hints for the operator.
	    * @return The desired &lt;code>RenderedOp&lt;/code> destination image.
	    */
      @Override
       public RenderedImage create(ParameterBlock parameterblock, RenderingHints renderHints) {

           if (!validateSources(parameterblock))
               return null;
           // The cast needs a PlanarImage source; any other RenderedImage throws
           // ClassCastException.
           PlanarImage source = (PlanarImage)parameterblock.getRenderedSource(0);
           // The hints must not be null; without a tile cache the default one is added.
           if( renderHints.get(JAI.KEY_TILE_CACHE)==null)
               renderHints.add(new RenderingHints( JAI.KEY_TILE_CACHE,JAI.getDefaultInstance().getTileCache()));
           return new KMeansClusterOpImage(source, new ImageLayout(source), renderHints,
        		   (double[][])parameterblock.getObjectParameter(0),(Zone)parameterblock.getObjectParameter(1));
       }

	    // Make sure there is a source image.
	   public boolean validateSources(ParameterBlock parameterblock) {
	       return parameterblock.getRenderedSource(0)!=null;
	    }

}
