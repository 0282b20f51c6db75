/*
 * Saves and loads lists of ClassData as XML for an ImageFrame through the open, save and chooser
 * hooks of AbstractBufferHandler. On save, dataType selects either the frame's point-count class
 * list or its object-extraction class list. An empty list is not written. On open, the parsed list
 * is handed to the class editor's setAddList. The file chooser is limited to a single file, and in
 * save mode it proposes the frame title with a ".pcl" extension.
 */
package org.elrito.classif;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.elrito.FileFormatFilter;
import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.tools.AbstractBufferHandler;
import org.elrito.util.XmlSerializer;

public class ClassListFiler extends AbstractBufferHandler{

	private static final Logger LOGGER = Logger.getLogger( XmlSerializer.class.getName() );
	/**
	 * Compared with the POINTCOUNT tool id to choose which class list of the frame is saved.
	 */
	private int dataType;
	private AbstractClassEditor abstractClassEditor;


	public ClassListFiler(ImageFrame imageFrame, AbstractClassEditor abstractClassEditor,int dataType) {
		super(imageFrame);
		this.abstractClassEditor = abstractClassEditor;
		this.dataType = dataType;
	}

	@Override
	protected void handleNewDocument() {
		//noop
	}

	@Override
	protected boolean handleSaveDocument(OutputStream outputstream) {

		// The parent component must be an ImageFrame, or the cast fails.
		ImageFrame imageFrame = (ImageFrame) getParentComponent();

        List<ClassData> data = null;
        if (dataType == Tools.POINTCOUNT.getId()){
        	data = imageFrame.getPointCountClassList();
        }else {
        	data =imageFrame.getObjectsExtractClassList();
        }
        // The list is copied before it is serialized, and a save of an empty list reports failure
        // by returning false.
        List<ClassData> datacopy = new ArrayList<ClassData>(data);
		if (!datacopy.isEmpty()) 
			return XmlSerializer.saveObject(datacopy, outputstream);
			
		return false;

	}

	@Override
	protected boolean handleOpenDocument(InputStream inputstream) {
		// A null result from parsing counts as a failed open and leaves the editor untouched.
		List<ClassData>  data = XmlSerializer.openArrayList(inputstream, ClassData.class);
		if (data == null) {
			return false;
		}
		
		abstractClassEditor.setAddList(data);
		return true;
	}

    @Override
	protected JFileChooser configureForLastPath(JFileChooser jfilechooser) {
		jfilechooser = super.configureForLastPath(jfilechooser);
		jfilechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfilechooser.setMultiSelectionEnabled(false);
        boolean savedMode = jfilechooser.getDialogType() == JFileChooser.SAVE_DIALOG;
        // The second argument is true when the chooser is in open mode rather than save mode.
        FileFormatFilter.setComponentListFilters(jfilechooser, !savedMode);
		if (savedMode) {
			// For example, a frame titled "sample.tif" would propose "sample.pcl", assuming
			// changeExtension swaps the final extension.
			String filename = ImageFiler.changeExtension(((ImageFrame)getParentComponent()).getTitle(), ".pcl");
			jfilechooser.setSelectedFile(new File(filename));
		}
		return jfilechooser;
	}
}
