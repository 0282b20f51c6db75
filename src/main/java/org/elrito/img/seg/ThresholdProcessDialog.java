/*
 * Hosts a ThresholdView inside an image factory dialog and turns its settings into a new image.
 * addImage records the short name of the source image and binarizes the view's image between its
 * low and high values. It then applies the factory view's area to the result as a zone.
 * closeDialog closes the view's extra windows before closing the dialog.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;

import org.elrito.img.op.factory.ImageFactoryDialogOp;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.img.seg.data.Zone;

/**
 * This is the dialog stackage for the threshold and binary display process of JMVision.
 * 
 */
public class ThresholdProcessDialog extends ImageFactoryDialogOp
{
	private ThresholdView thresholdView ;
	
	public ThresholdProcessDialog(ImageFactoryView jFactoryImgView)
	{
		super(jFactoryImgView, false);

		thresholdView = new ThresholdView( jFactoryImgView.getImageFrame() ) ;
		jbInit();
		// The view is activated only after jbInit has placed it in the panel.
		thresholdView.selectPageAction();
		this.pack() ;
	}
    
	private void jbInit()
	{
		panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		panel1.add( thresholdView , BorderLayout.CENTER );
	}

	public void closeDialog()
	{
		thresholdView.closeAdditionalWindow() ;
		super.closeDialog();
	}

	// ----- Add Image -----
	public PlanarImage addImage() 
	{
	    // name of the source image
	    sourceImageName = thresholdView.getSelectedImgSource().getShortName();
	    
		// Binarization runs first, so the zone is applied to the binary result.
		return Zone.applyZoneToImage(imageFactoryView.getArea(), 
		                             ColorTreshConfigView.binarizeImage(
		                                     thresholdView.getImgToTresh(),
                                             thresholdView.getLowValues(), 
                                             thresholdView.getHighValues(), 
                                             false));
	}
    
	// ----- Get Plug in Name -----
	public String getPluginName()
	{
		return "Threshold" ;
	}
}
