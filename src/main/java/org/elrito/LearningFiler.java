/*
 * Saves and restores the supervised classification learning settings as XML: the object to learn,
 * the parameter properties and the selected classes. The SupervisedClassifDialog returned by
 * getParentComponent is the source of this data when saving and the target when loading. The file
 * chooser is limited to picking one file, with learning-list filters.
 */
package org.elrito;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import org.elrito.classif.SupervisedClassifDialog;
import org.elrito.classif.data.LearningData;
import org.elrito.tools.AbstractBufferHandler;
import org.elrito.util.XmlSerializer;

public class LearningFiler extends AbstractBufferHandler {
	
	public LearningFiler(SupervisedClassifDialog classifDialog) {
		super(classifDialog);
	}

	protected void handleNewDocument() {
	}

	protected boolean handleSaveDocument(OutputStream out) {
		SupervisedClassifDialog classifDialog = (SupervisedClassifDialog) getParentComponent();
		// Builds a snapshot of the dialog's current settings; the result is whatever the XML
		// serializer reports for writing it.
		LearningData data = new LearningData(classifDialog.getCurObjectToLearn(), classifDialog.getCurParametersProps(),
				classifDialog.getCurSelectedClasses());
		return XmlSerializer.saveObject(data, out);
	}

	protected boolean handleOpenDocument(InputStream in) {
		LearningData data = XmlSerializer.openObject(in, LearningData.class);
		// A null result from the serializer counts as a failed open, and the dialog is left
		// untouched.
		if (data == null)
			return false;
		
		SupervisedClassifDialog classifDialog = (SupervisedClassifDialog) getParentComponent();
		classifDialog.loadLearningFile(data.getCurObjectToLearn(), 
										data.getCurParametersProps(),
										data.getCurSelectedClasses());
		
		return true;
	}
	
	protected JFileChooser configureForLastPath(JFileChooser fileChooser) {
		fileChooser = super.configureForLastPath(fileChooser);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		// Open and save dialogs get different filter sets, chosen from the chooser's dialog type.
		FileFormatFilter.setLearningListFilters(fileChooser, fileChooser.getDialogType() == JFileChooser.OPEN_DIALOG);
		return fileChooser;
	}
}
