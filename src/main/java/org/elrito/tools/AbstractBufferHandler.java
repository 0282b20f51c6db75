package org.elrito.tools;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Open/save controller of a document (a file) edited by a window: file choosers, new, open, save
 * and save as, the document path and its modified state. Subclasses read and write the document
 * in handleOpenDocument and handleSaveDocument, and set up the choosers in configureForLastPath.
 */
public abstract class AbstractBufferHandler {

	/** Folder of the last file chosen, shared by every chooser of the program. */
	private static File lastDirectory = null;

	private final Component parent;
	private String path = null;
	private boolean dirty = false;
	/** Extra text of the next open-failure message. */
	private String addOpenMessage = null;

	/**
	 * @param parent the window editing the document, parent of the dialogs
	 */
	protected AbstractBufferHandler(Component parent) {
		this.parent = parent;
	}

	/**
	 * Resets the edited document to an empty one.
	 */
	protected abstract void handleNewDocument();

	/**
	 * Writes the document to the stream.
	 * 
	 * @return true on success
	 */
	protected abstract boolean handleSaveDocument(OutputStream outputStream);

	/**
	 * Reads the document from the stream.
	 * 
	 * @return true on success
	 */
	protected abstract boolean handleOpenDocument(InputStream inputStream);

	/**
	 * Writes the document to the file at path, through handleSaveDocument(OutputStream).
	 * 
	 * @return true on success
	 */
	protected boolean handleSaveDocument(String path) {
		// The stream is closed even when the subclass fails. An IOException from opening or
		// closing the file returns false.
		try (OutputStream outputStream = new FileOutputStream(path)) {
			return handleSaveDocument(outputStream);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the document from the file at path, through handleOpenDocument(InputStream).
	 * 
	 * @return true on success
	 */
	protected boolean handleOpenDocument(String path) {
		try (InputStream inputStream = new FileInputStream(path)) {
			return handleOpenDocument(inputStream);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sets up a chooser before it is shown; it starts in the folder of the last file chosen.
	 * Subclasses call this first, then add their filters and options.
	 * 
	 * @return the chooser
	 */
	protected JFileChooser configureForLastPath(JFileChooser fileChooser) {
		if (lastDirectory != null) {
			fileChooser.setCurrentDirectory(lastDirectory);
		}
		return fileChooser;
	}

	/**
	 * @return a chooser for opening, set up by configureForLastPath
	 */
	protected JFileChooser getOpenFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		return configureForLastPath(fileChooser);
	}

	private JFileChooser getSaveFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		return configureForLastPath(fileChooser);
	}

	/**
	 * Starts a new document, once a modified document may be closed.
	 * 
	 * @return false when the user kept the modified document
	 */
	public boolean newDocument() {
		// The user is asked only when there are unsaved changes.
		if (isDirty() && !canCloseDocument()) {
			return false;
		}
		handleNewDocument();
		setDirty(false);
		return true;
	}

	/**
	 * Lets the user choose a file and opens it, once a modified document may be closed.
	 * 
	 * @return true when a document was opened
	 */
	public boolean openDocument() {
		if (isDirty() && !canCloseDocument()) {
			return false;
		}
		JFileChooser fileChooser = getOpenFileChooser();
		// A cancelled dialog leaves the document, its path and lastDirectory unchanged.
		if (fileChooser.showOpenDialog(getParentComponent()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		// Remembered even if opening the file then fails.
		lastDirectory = file.getParentFile();
		// Modified state was already checked above.
		return openDocument(file.getPath(), false);
	}

	/**
	 * Opens the file at path. On failure the user is told, with the text given by
	 * setAddOpenMessage, and the document has no path.
	 * 
	 * @param path the file
	 * @param checkModified whether a modified document must first be allowed to close
	 * @return true when the document was opened
	 */
	public boolean openDocument(String path, boolean checkModified) {
		if (checkModified && isDirty() && !canCloseDocument()) {
			return false;
		}
		// Cleared, so a message from an earlier failure is not shown again.
		addOpenMessage = null;
		// Set before reading, so handleOpenDocument can use getPath().
		setPath(path);
		if (!handleOpenDocument(path)) {
			setPath(null);
			JOptionPane.showMessageDialog(getParentComponent(),
					"Unable to open " + new File(path).getName() + " !" + (addOpenMessage == null ? "" : addOpenMessage),
					"Open", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Dirty is cleared only on success. On failure it stays as it was.
		setDirty(false);
		return true;
	}

	/**
	 * Saves the document to its file, or lets the user choose one when it has none.
	 * 
	 * @return true when the document was saved
	 */
	public boolean saveDocument() {
		if (getPath() == null) {
			return saveAsDocument();
		}
		return save(getPath());
	}

	/**
	 * Lets the user choose a file and saves the document to it; the file becomes the document's
	 * path.
	 * 
	 * @return true when the document was saved
	 */
	public boolean saveAsDocument() {
		JFileChooser fileChooser = getSaveFileChooser();
		if (fileChooser.showSaveDialog(getParentComponent()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		// A name typed without the chosen file type's extension gets it: the filers pick the
		// format by the extension.
		FileFilter filter = fileChooser.getFileFilter();
		if (filter instanceof FileNameExtensionFilter && !filter.accept(file)) {
			// Only the first extension of the filter is used. For example, "plan" becomes
			// "plan.txt" with a {"txt", "text"} filter, and "plan.csv" becomes "plan.csv.txt".
			file = new File(file.getPath() + "." + ((FileNameExtensionFilter) filter).getExtensions()[0]);
		}
		lastDirectory = file.getParentFile();
		// save() sets the new path before writing. A failed save restores the old one, so the
		// document keeps its file.
		String oldPath = getPath();
		if (!save(file.getPath())) {
			setPath(oldPath);
			return false;
		}
		return true;
	}

	private boolean save(String path) {
		// Set before writing, so the subclass sees the new path. This method does not restore it
		// on failure.
		setPath(path);
		if (!handleSaveDocument(path)) {
			JOptionPane.showMessageDialog(getParentComponent(), "Unable to save the file !", "Save",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		setDirty(false);
		return true;
	}

	/**
	 * Asks whether the modified document is saved before it is closed.
	 * 
	 * @return true when the document may be closed (saved or changes dropped), false when the user
	 *         cancelled or the save failed
	 */
	public boolean canCloseDocument() {
		if (!isDirty()) {
			return true;
		}
		String name = (getPath() == null) ? "the document" : new File(getPath()).getName();
		int answer = JOptionPane.showConfirmDialog(getParentComponent(), "Save the changes of " + name + " ?",
				"Close", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			// With no path, this opens Save As; cancelling it refuses the close.
			return saveDocument();
		}
		// Cancel and closing the dialog both refuse the close.
		return answer == JOptionPane.NO_OPTION;
	}

	/**
	 * @return the path of the document's file, or null when it has none
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path of the document's file, or null
	 */
	protected void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return whether the document has changes not saved
	 */
	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return the window editing the document
	 */
	protected Component getParentComponent() {
		return parent;
	}

	/**
	 * Text added to the message shown when the opening running now fails (set by
	 * handleOpenDocument to tell why).
	 */
	protected void setAddOpenMessage(String message) {
		this.addOpenMessage = message;
	}
}
