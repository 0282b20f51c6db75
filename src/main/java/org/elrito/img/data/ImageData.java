/*
 * Wraps a JAI image with a display name, validity and tiling flags, and a cached type code: 0
 * binary, 1 gray, 2 color, negative unknown. The static getImageType classifies an image.
 * convertImage uses that code to change an image's type through the BinaryOp and
 * ConvertToOneChannel helpers. setImage disposes the held image and converts the replacement to
 * the old type, while setImageEvenAnotherType keeps the replacement's own type. createTempFile
 * routes an image through a temporary TIFF file and reloads it.
 */
package org.elrito.img.data;

import com.sun.media.jai.util.ImageUtil;

import java.awt.color.ColorSpace;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

import org.elrito.ImageFiler;
import org.elrito.JMVisionWin;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.tools.ConvertToOneChannel;

public final class ImageData implements Serializable
{
	private static final long serialVersionUID= 6607525840799799647L;
	
	/** untiledOp description */
	public static final String UNTILED_OP= "untiled operation";
	
	/** tiledFrameWork description */
	public static final String TILED_FRAMEWORK= "tiled framework";	

	/** name */
	private String name;
	
	/** invalid flag */
	private boolean invalid; 
	
	/** image */
	private PlanarImage image;
	
	/** untiledOp description */
	private boolean untiledOp;	
	
	/** tiledFrameWork description */
	private boolean tiledFrameWork;

	// 0: binary - 1: gray - 2: color - negative: unknown
	private int imageType;
	
	public ImageData( PlanarImage image, String name, boolean untiledOp )
	{
		this.image= image;  
		this.name= name; 
		invalid= false;
		this.untiledOp= untiledOp;
		tiledFrameWork= false;
		// The type is cached here and refreshed by each image setter; the instance getImageType
		// recomputes it only when the cached code is negative.
		imageType = getImageType( image );
	}

	// =================================================================================
	public void dispose()
	{ 
		if ( image != null ) 
		{
			PlanarImage planarImage= image;
			planarImage.dispose();
		}
		
		// After this call, getImage and getName return null.
		image= null; 
		name=null; 
	}

	// =================================================================================
	public PlanarImage getImage()
	{
		return image;
	}

	// =================================================================================
	public ImageIcon getImageIconType()
	{
		// Classifies the current image on every call instead of using the cache; an unknown type
		// yields no icon.
		int inputType= getImageType( image ); 
		
		switch ( inputType )
		{
		case 0:
			return new ImageIcon( getClass().getResource( "/icon16/binary.png" ) );
		case 1:
			return new ImageIcon( getClass().getResource( "/icon16/gray.png" ) );
		case 2:
			return new ImageIcon( getClass().getResource( "/icon16/color.png" ) );
		}		

		return null;
	}

	// =================================================================================
	public int getImageType()
	{
		if ( imageType < 0 )
		{
			return getImageType( image );
		}
		
		return imageType;
	}
	
	public static int getImageType( PlanarImage image )
	{
		if ( image != null )
		{
			// Any exception while reading the sample or color model, such as a missing color
			// model, maps to unknown.
			try
			{
				// Band count is checked first, so any three-band image counts as color. A
				// four-band image goes on to the later tests and, unless binary or gray, returns
				// -1.
				if ( image.getSampleModel().getNumBands() == 3 )
				{
					return 2;
				}
				
				// Binary is decided from the sample model alone, before the color space is looked
				// at.
				if ( ImageUtil.isBinary( image.getSampleModel() ) )
				{
					return 0;
				}
				
				int type= image.getColorModel().getColorSpace().getType();

				if ( type != ColorSpace.TYPE_GRAY )
				{
					return -1;
				}
		        
				return 1;
			}
			catch (Exception e) {}
		}
		
		return -1;
	}
	
	public static PlanarImage convertImage(  PlanarImage image, int outputType )
	{		
		int inputType= getImageType( image );
		
		// An unknown input or requested type returns the same image unconverted, and so does a
		// request for the image's current type.
		if ( inputType < 0 || outputType <0 )
		{
			return image;
		}
		
		if ( outputType != inputType )
		{
	        // The input type here is 0, 1 or 2. A requested type above 2 leaves the switch by
	        // break and returns the input unchanged.
	        switch ( inputType )
	        {
	        case 0:
	            if ( outputType == 2 )
	                return BinaryOp.ConvertBinaryToColor( image );
	            if ( outputType == 1 )
	                return BinaryOp.formatIfBinary( image );
	            break;
	        case 1:
	            // Gray to color goes through the same helper as binary to color.
	            if ( outputType == 2 )
	                return  BinaryOp.ConvertBinaryToColor( image );
	            // Thresholding at 128 is used for both gray and color images when the target is
	            // binary.
	            if ( outputType == 0 )
	                return BinaryOp.binarize( image, 128 );
				break;
	        case 2:
	            if ( outputType == 1 )
	                return ConvertToOneChannel.convertToGray( image ); 
	            if ( outputType == 0 )
	                return BinaryOp.binarize( image, 128 );
				break;
			default:
				return image;	            	
	        }	        
		}
		
        return image;
	}
	
	// =================================================================================
	public String getName()
	{
		return name;
	}

	// =================================================================================
	public String getShortName()
	{
		// Names over 30 characters keep the first 29 and gain a trailing underscore, so a
		// 40-character name becomes 30 characters; a name of exactly 30 stays as is.
		if ( name.length() > 30 )
		{
			return name.substring( 0, 29 ) + '_';
		}

		return name;
	}

	// =================================================================================
	public boolean isInvalid()
	{
		return invalid;
	}

	// =================================================================================
	public boolean isUntiledOp()
	{
		return untiledOp;
	}

	// =================================================================================
	public boolean isTiledFrameWork()
	{
		return tiledFrameWork;
	}

	// =================================================================================
	public String toString()
	{
		return name;
	}

	// =================================================================================
	public void setName( String name )
	{
		this.name= name;
	}

	// =================================================================================
	public void setImage( PlanarImage image )
	{
		if ( image == null ) return;

		// The target type must be read before the old image is disposed. With no current image it
		// is -1, and the replacement is kept as given.
		int ouputType= getImageType( this.image );
		
		if ( this.image != null ) 
		{
			PlanarImage planarImage= this.image;
			planarImage.dispose();
		}
		
		// The new image is converted to the old type, so a color result replacing a gray image is
		// turned into gray.
		this.image = convertImage( image, ouputType );	
		
		imageType = getImageType( this.image );
	}
	
	// =================================================================================
	public void setImageEvenAnotherType( PlanarImage image )
	{
		if ( image == null ) return;
		
		if ( this.image != null ) 
		{
			PlanarImage planarImage= this.image;
			planarImage.dispose();
		}
		
		this.image= image;
		imageType = getImageType( image );
	}
	
	// =================================================================================
	public void setInvalid( boolean invalid )
	{
		this.invalid= invalid;
	}

	// =================================================================================
	public void setUntiledOp( boolean untiledOp )
	{
		this.untiledOp= untiledOp;
	}

	// =================================================================================
	public void setTiledFrameWork( boolean tiledFrameWork )
	{
		this.tiledFrameWork= tiledFrameWork;
	}

	// =================================================================================
	public static PlanarImage createTempFile( PlanarImage image )
	{			
		try
		{ 
			// The file gets a unique name with prefix img and suffix .tif and is removed when the
			// virtual machine exits.
			File temp= File.createTempFile( "img", ".tif" );
			temp.deleteOnExit();
				
			ImageFiler imageFiler= JMVisionWin.getInstance().getImageFiler();

			imageFiler.writeOptimizedTIFF( temp, image, true, false );
			
			// The returned image is loaded back from the temporary file. An IOException from these
			// steps yields null, and other exceptions propagate.
			return ImageFiler.getImage( temp );
		}
		catch ( IOException e )
		{
			return null;
		}
	}
	
	// =================================================================================
	/* (non-Javadoc)
	 * @see java.io.ObjectInputStream.defaultReadObject()
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}

	// =================================================================================
	/**
	 *  Method writeObject
	 *  Called by serialization engine
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
	}
}
