/*
 * Adds image files to the open project as additional images, but only when their width and height
 * match the frame's main image. openDocument() shows a multi-select image chooser, which
 * configureForLastPath sets up. A single chosen file goes through the inherited
 * openDocument(String, boolean), and several files go through the private openDocument(File[]).
 * Both paths bring images to 512×512 tiles before handing them to the frame's image manager. The
 * stream-based hooks are empty, because images are read from file paths through ImageFiler.
 */
package org.elrito;

import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.elrito.tools.AbstractBufferHandler;

public class AdditionalImageFiler extends AbstractBufferHandler {


	public AdditionalImageFiler(ImageFrame imageFrame) {
		super(imageFrame);
	}

    /**
     * Empty because no new-document state exists for additional images.
     */
    @Override
    protected void handleNewDocument() {
    }

    @Override
    protected boolean handleSaveDocument(OutputStream os) {
    	return true;
    }

    @Override
    protected boolean handleOpenDocument(InputStream in) {
    	return true;
    }

	/**
	 * Batch loader: each readable file is either kept (size matches the main bound) or counted as
	 * a size error. For example, with a 1024×768 main image, a 1024×768 file is kept and an
	 * 800×600 file sets error. Files for which getImage returns null are skipped without a
	 * message.
	 */
	private boolean openDocument(File[] file) {
		boolean error = false;
		PlanarImage tmpImage = null;
		ImageFrame imageFrame = (ImageFrame)getParentComponent();
		Rectangle mainBound   = imageFrame.getMainImgBound();
		 boolean mustOptimized = false; 
		ArrayList<PlanarImage> listImageToAdd = new ArrayList<PlanarImage>();
		for (File filename : file) {
			tmpImage = ImageFiler.getImage(filename);
			if (tmpImage!=null) {
				if (tmpImage.getWidth() != mainBound.width || tmpImage.getHeight() != mainBound.height) {
					error = true;
				} else {
					// This flag only decides whether the confirmation below is shown; kept images
					// are retiled with tileImage either way.
					if(ImageFiler.checkIfImageNeedsToBeTiled(tmpImage))
						mustOptimized = true;
					if(tmpImage.getTileWidth() == 512 && tmpImage.getTileHeight() == 512) {
					}
					else {
						tmpImage  = ImageFiler.tileImage(tmpImage);
					}
					if(tmpImage!=null)
						listImageToAdd.add(tmpImage);
				}
			}
		}
		if(mustOptimized) {
			int response = JOptionPane.showConfirmDialog(JMVisionWin.getInstance(),"To get faster display and processing, some of the images\n" +
					"need to be converted into tiled Tiff format !\n" +
					"                   Do you want to continue anyway ?","Optimize Image",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Answering No returns before any image is added, yet the method still returns true.
			if(response == JOptionPane.NO_OPTION)
				return true;
		}

		// Kept images are added before the size error is shown, so a partly valid selection still
		// loads.
		for (PlanarImage image : listImageToAdd) {
			imageFrame.getImageManager().addAdditionalImage(image);
		}
		if (error) {
			JOptionPane.showMessageDialog(getParentComponent(),
					"Unable to open some of the images.\n" + "They do not have the same size as the main image.",
					"Open",
					JOptionPane.ERROR_MESSAGE);

		}
		return true;

	}


	@Override
	public boolean openDocument() {
		// Unsaved changes must be resolved before the chooser opens; a refusal aborts the open.
		if (isDirty() && !canCloseDocument())
			return false;
		JFileChooser fileChooser = getOpenFileChooser();
		if (fileChooser.showOpenDialog(getParentComponent()) == JFileChooser.APPROVE_OPTION) {
			File[] file = fileChooser.getSelectedFiles();
			if (file == null || file.length < 1)
				return false;
			if (file.length == 1) {
				return openDocument(file[0].getPath(), false);
			} else {
				// The first file's path stands for the whole batch and is cleared again if the
				// batch reports failure.
				setPath(file[0].getPath());
				if (!openDocument(file)) {
					setPath(null);
					return false;
				}
				setDirty(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Single-file route: an unreadable file returns false, and a size mismatch leaves an extra
	 * line for the open error message. An image that needs tiling goes through the application's
	 * optimizeImage with its path. Otherwise it is retiled only when its tiles are not already
	 * 512×512.
	 */
	@Override
	public boolean handleOpenDocument(String path) {
		ImageFrame imageFrame = (ImageFrame)getParentComponent();
		Rectangle mainBound   = imageFrame.getMainImgBound();
		PlanarImage image = ImageFiler.getImage(path);
		if (image == null) {
			return false;
		}
		if (image.getWidth() != mainBound.width || image.getHeight() != mainBound.height) {
			setAddOpenMessage("\nDoes not have the same size as the main image of the project.");
			return false;
		}
		 else if(ImageFiler.checkIfImageNeedsToBeTiled(image)){
			 image = JMVisionWin.getInstance().getImageFiler().optimizeImage(image,path);
		 } else if(image.getTileWidth() != 512 || image.getTileHeight() != 512){
			 image  = ImageFiler.tileImage(image);
		 }
		 // optimizeImage or tileImage may yield null, in which case nothing is added and the open
		 // fails.
		 if (image != null) {
			 imageFrame.getImageManager().addAdditionalImage(image);
			 return true;
		 }
		 return false;
	}

	@Override
	protected JFileChooser configureForLastPath(JFileChooser fc) {
		// Restricts the chooser to plain files with multi-selection and image decoding filters, on
		// top of the base last-path setup.
		fc = super.configureForLastPath(fc);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(true);
		FileFormatFilter.setImageDecodeFilters(fc);
		return fc;
	}

}
