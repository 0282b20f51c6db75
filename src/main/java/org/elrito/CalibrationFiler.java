/*
 * Saves and loads CalibrationData as XML through XmlSerializer, on behalf of either a calibration
 * view or a project properties view. Opening into a CalibrationView installs the data and
 * refreshes its mode. Opening into a ProjetPropsView stores the data in the project's read-object
 * array at the CALIBRATION slot. Saving reads the data from the parent as a CalibrationView. The
 * chooser allows one file, and in save mode it proposes a .cal name derived from the image frame's
 * title.
 */
package org.elrito;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import org.elrito.img.data.CalibrationData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.AbstractBufferHandler;
import org.elrito.util.XmlSerializer;

public class CalibrationFiler extends AbstractBufferHandler {


	public CalibrationFiler(CalibrationView calibView) {
		super(calibView);
	}

	public CalibrationFiler(ProjetPropsView projetPropsView) {
		super(projetPropsView);
	}

	@Override
	protected void handleNewDocument() {
	}

	@Override
	protected boolean handleSaveDocument(OutputStream os) {
		CalibrationData calibData  = ((CalibrationView)getParentComponent()).getCalibData();
		// Without calibration data nothing is written and the save reports failure.
		if (calibData != null) {
			return  XmlSerializer.saveObject(calibData, os);
		}
		return false;
	}

	@Override
	protected boolean handleOpenDocument(InputStream in) {
		CalibrationData calibData =
			(CalibrationData)XmlSerializer.openObject(in, CalibrationData.class);
		// A stream that does not deserialise into CalibrationData fails the open without touching
		// either view.
		if (calibData == null) {
			return false;
		}
		if (getParentComponent() instanceof CalibrationView ) {
			CalibrationView  calibView = (CalibrationView)getParentComponent();
			calibView.setCalibData(calibData);
			calibView.actionUpdateMode();
		} else if (getParentComponent() instanceof ProjetPropsView ) {
			ProjetPropsView  project = (ProjetPropsView)getParentComponent();
			ProjetPropsData projetPropsData = project.getProjetPropsData();
			Object[] obj = projetPropsData.getReadObjects();
			// The slot index comes from ProjectFile.CALIBRATION, so the data lands where the
			// project expects calibration.
			obj[ProjectFile.CALIBRATION.getPosition()] = calibData;
		}
		return true;
	}

	@Override
	protected JFileChooser configureForLastPath(JFileChooser fc) {
		fc = super.configureForLastPath(fc);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		// Open and save dialogs get different calibration filters, and only a save dialog gets a
		// proposed file name.
		boolean savedMode = fc.getDialogType() == JFileChooser.SAVE_DIALOG;
		FileFormatFilter.setCalibrationFilters(fc, !savedMode);
		if (savedMode) {
			String filename = ImageFiler.changeExtension(((CalibrationView)getParentComponent()).getImageFrame().getTitle(), ".cal");
			fc.setSelectedFile(new File(filename));
		}
		return fc;
	}

}
