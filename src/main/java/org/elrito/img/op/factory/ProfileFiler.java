package org.elrito.img.op.factory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;

import org.elrito.FileFormatFilter;
import org.elrito.ImageFiler;
import org.elrito.tools.AbstractBufferHandler;
import org.elrito.tools.ProfileGraphicEditor;

//---------------------------------------------------------------------------
/**
 * Handles the loading and saving operations for <code>ProfileGraphicEditor</code>
 * components.
 */
public class ProfileFiler extends AbstractBufferHandler
{
    //******************************************
    //				CONSTRUCTOR									  *
    //******************************************

    /**
     * Constructs a new profile filer.
     * @param profileGraphicEditor the component to be managed by this filer
     */
    public ProfileFiler(ProfileGraphicEditor profileGraphicEditor)
    {
	super(profileGraphicEditor);
    }


    //******************************************
    //		CONFIGURATION											*
    //******************************************

    /**
     * Nothing to do for a new document.
     */
    protected void handleNewDocument()
    {
    }


    /**
     * Performs action to be executed after a save operation is performed.
     * Only ".txt" paths are written.
     *
     * @param out the data source
     * @return a <b>boolean</b> <b>true</b> or <b>false</b> denoting
     * successful/unsuccessful resolutionment
     */
    protected boolean handleSaveDocument(OutputStream out)
    {
	boolean				res = true;
	try
	{
	    OutputStreamWriter	oos = new OutputStreamWriter(out);
	    String				filepath = getPath();

	    try
	    {
		// Only paths ending in ".txt" are written. For any other path, nothing is written, yet the
		// method still returns true.
		if(filepath.endsWith(".txt"))
		    ((ProfileGraphicEditor)getParentComponent ()).saveToASCII(oos);
	    }
	    catch(Exception e)
	    {
		// A failure while writing ASCII is reported as false. Errors from creating or flushing the
		// writer are only logged, and the method still returns true.
		res=false;
	    }
	    // The writer is flushed but not closed, so the caller's stream stays open.
	    oos.flush();
	}
	catch (Exception e)
	{
	    System.out.println("Couldn't write: "+e.getCause ());
	}
	return res;
    }

    //******************************************
    //	IMPLEMENTATION OF THE DOCUMENT MANAGER				        *
    //******************************************
    /**
     * Performs actions to be executed after an open operation.
     *
     * @param in the data source
     * @return a <b>boolean</b> describing whether or not the operation was
     * successful
     */
    protected boolean handleOpenDocument(InputStream in)
    {
	// Opening does not read anything and always reports success.
	return(true);
    }

    /**
     * Configures the dialog specified for actions performed before a previous save/load
     * operation was initiated. The enclosing component's <b>handleOpenDocument()</b>/
     * <b>handleSaveDocument()</b> method will be called after this.
     *
     * @param fileCFileChooser the dialog to be configured
     * @return the configured dialog
     * @see #handleOpenDocument(InputStream)
     * @see #handleSaveDocument(OutputStream)
     */
    protected JFileChooser	configureForLastPath(JFileChooser fileCFileChooser)
    {
	fileCFileChooser = super.configureForLastPath (fileCFileChooser);
	//The user may choose only one file at one time
	fileCFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fileCFileChooser.setMultiSelectionEnabled (false);
	FileFormatFilter.setTXTFilters(fileCFileChooser,false);
	if (fileCFileChooser.getDialogType() == JFileChooser.SAVE_DIALOG)
	{
	    // The default save name is the image frame title with its extension removed, followed by
	    // "_" and the profile name.
	    String filename = ImageFiler.changeExtension (((ProfileGraphicEditor)getParentComponent()).getProfileView ().getImageFrame().getTitle() ,"");
	    filename += "_"+((ProfileGraphicEditor)getParentComponent()).getProfileName();
	    fileCFileChooser.setSelectedFile (new File (filename));
	}
	return fileCFileChooser;
    }

}
