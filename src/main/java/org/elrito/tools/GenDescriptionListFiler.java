package org.elrito.tools;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JFileChooser;

import org.elrito.FileFormatFilter;
import org.elrito.GenDescriptionView;
import org.elrito.data.DescriptionData;
import org.elrito.util.XmlSerializer;

/**
 * fr: Fournit la gestion de fichier de la liste d'objet GenDescription de type
 * 
 * <br>
 * en: Manages for files uses with a list of GenDescription type object
 */
public class GenDescriptionListFiler extends AbstractBufferHandler {
	
	/** The gen description view. */
	GenDescriptionView genDescriptionView;

	/**
	 * Instantiates a new gen description list filer.
	 *
	 * @param parent            la fenêtre parente the parent component
	 * @param genDescriptionView            la vue descriptive générale the gen description view
	 */
	public GenDescriptionListFiler(Component parent,
			GenDescriptionView genDescriptionView) {
		super(parent);
		// A null view fails here rather than later during save or open.
		this.genDescriptionView = Objects.requireNonNull(genDescriptionView);
	}

	// AbstractBufferHandler methods.
	@Override
	protected void handleNewDocument() {
		// noop
	}

	@Override
	protected boolean handleSaveDocument(OutputStream stream) {
		List<DescriptionData> dataList = genDescriptionView.getImageFrame()
		.getGDescriptionDataList();
		// The serializer receives its own ArrayList copy, separate from the frame's list.
		ArrayList<DescriptionData> datacopy = new ArrayList<>(
				dataList);
		// An empty list is not written, and the save reports failure.
		if (!datacopy.isEmpty()) {
			return XmlSerializer.saveObject(datacopy, stream);
		}
		return false;
	}

	@Override
	protected boolean handleOpenDocument(InputStream stream) {
		List<DescriptionData> newDataList = XmlSerializer.openArrayList(stream, DescriptionData.class);
		// A null result means the stream could not be read; the frame's list is left as it was.
		if (newDataList == null) {
			return false;
		}
		try {
			// If the title step throws, the new list is already installed but false is returned.
			genDescriptionView.getImageFrame().setGDescriptionDataList(newDataList);
			File name = new File(getPath());
			genDescriptionView.setListTitle(name.getName());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	// Overrides.
	@Override
	protected JFileChooser configureForLastPath(JFileChooser fc) {
		fc = super.configureForLastPath(fc);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		// The dialog type decides both the filter setup and whether a default file name is
		// proposed.
		boolean savedMode = fc.getDialogType() == JFileChooser.SAVE_DIALOG;

		FileFormatFilter
				.setG_DescriptionListFilters(fc, !savedMode);

		// set default filename
		if (savedMode) {
			String filename = genDescriptionView.getListTitle();
			if (filename == null) {
				// This is the default name used when the view has no list title yet.
				filename = "description.gdl";
			}
			fc.setSelectedFile(new File(filename));
		}

		return fc;
	}

}
