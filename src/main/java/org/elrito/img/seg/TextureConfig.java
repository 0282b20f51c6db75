package org.elrito.img.seg;

import javax.media.jai.PlanarImage;

/**
 * Holds the source image and the options of a texture computation
 */

public class TextureConfig 
{
    
	private PlanarImage image ;
	private boolean ihs ;
	private boolean[] selection  ;

	public TextureConfig( PlanarImage source , boolean ihs , boolean[] selection )
	{
		this.image = source ;
		this.ihs = ihs ;
		// A missing or wrongly sized selection is replaced by eight false flags, so callers can
		// always index 0 to 7.
		if( selection == null || selection.length != 8 )
			selection = new boolean[8] ;
		this.selection = selection ;
	}

	// ----- Is It IHS -----
	public boolean isIhs()
	{
		return ihs ;
	}

	// ----- Get Selection -----
	public boolean[] getSelection()
	{
		// The stored array itself is returned, so changes by the caller affect this configuration.
		return selection ;  
	}
	// ----- Get Image -----
	public PlanarImage getImage()
	{
		return image ;  
	}
}
