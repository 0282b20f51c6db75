/*
 * Single shared buffer handler that opens project files for the main window. Its stream save and
 * open hooks do nothing and report success, while opening by path passes the path to the main
 * window's image filer. The static helpers load a .jmv project into an object array indexed by
 * ProjectFile, with the version slot turned into a Runtime.Version. They also report, with an
 * error dialog, when a required version is newer than the running application.
 */
package org.elrito;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.elrito.tools.AbstractBufferHandler;
import org.elrito.ui.GuiExecutor;
import org.elrito.util.XmlSerializer;

public class ProjectImageEditor extends AbstractBufferHandler {

    private static final Logger LOGGER = Logger.getLogger(ProjectImageEditor.class.getName());
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ProjectImageEditor instance = null;

    public static ProjectImageEditor getInstance() {
        if (instance == null) {
            instance = new ProjectImageEditor();
        }
        return instance;
    }

    private ProjectImageEditor() {
        super(JMVisionWin.getInstance());
    }

    @Override
    protected synchronized void handleNewDocument() {
        // Nothing to do here.
    }

    @Override
    protected synchronized boolean handleSaveDocument(OutputStream outputstream) {
        return true;
    }

    @Override
    protected synchronized boolean handleOpenDocument(InputStream inputstream) {
        return true;
    }

    @Override
    protected boolean handleOpenDocument(String s) {
        JMVisionWin.getInstance().getImageFiler().openJMVisionArguments(s);
        return true;
    }

    /**
     * @param version is required version
     * @return true if the required version is newer than the running application version
     */
    static public boolean isUpperVersion(Runtime.Version version) {
        // A negative compareTo means the running version is older than the required one;
        // invokeAndWait keeps the method from returning until the modal error dialog has been
        // dismissed.
        if (JMVisionApp.APP_VERSION.compareTo(version) < 0) {
            // Show dialog for user.
            GuiExecutor.instance().invokeAndWait(() -> {
                JOptionPane
                        .showMessageDialog(
                                JMVisionWin.getInstance(),
                                "This file requires JMicroVision v" + version + " or later",
                                "Open File",
                                JOptionPane.ERROR_MESSAGE);
            });
            return true;
        }
        return false;
    }

    static public Object[] getImageFromProject(String path) {
        boolean readerror = false;

        // The suffix test is case-sensitive; paths without it skip loading and get an empty array,
        // for which ProjectFile.getObject returns null for every slot.
        if (path.endsWith(".jmv")) {
            try {
                // A file that fails to parse, an empty array, or a version slot that is not a
                // string all throw here or on the next line and end in the error path.
                Object[] obj = XmlSerializer.openObject(new File(path), Object[].class);
                // Replace Version string by Version object
                obj[ProjectFile.VERSION.getPosition()] = Runtime.Version.parse((String) obj[ProjectFile.VERSION.getPosition()]);

                LOGGER.log(Level.INFO, "Project loaded: {0}", path);
                return obj;
            } catch (Exception ex) {
                readerror = true;
                LOGGER.log(Level.SEVERE, "Loading project: " + path, ex);
            }
        }

        // A failed load shows an error and returns null, unlike the empty array returned for
        // non-.jmv paths.
        if (readerror) {
            JOptionPane.showMessageDialog(JMVisionWin.getInstance(), "Unable to load the project properly", "Load Project",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        } else {
            return new Object[]{};
        }
    }

    @Override
    protected JFileChooser configureForLastPath(JFileChooser jfilechooser) {
        // Keeps the superclass's last-path setup, then restricts the chooser to selecting a single
        // file under the project filters.
        jfilechooser = super.configureForLastPath(jfilechooser);
        jfilechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfilechooser.setMultiSelectionEnabled(false);
        FileFormatFilter.setProjectFilters(jfilechooser, true);
        return jfilechooser;
    }

}
