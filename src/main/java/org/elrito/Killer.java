package org.elrito;

/**
 * A tool panel of a project window. The window asks the current panel before it replaces it by
 * another tool or closes.
 */
public interface Killer {

	/**
	 * Releases what the panel holds in the project window (temporary drawings, canvas modes...).
	 * Returns false to refuse: the tool switch or the close is then aborted.
	 */
	public boolean kill();

	/**
	 * Closes the dialogs the panel opened. Returns false when one of them refuses to close.
	 */
	public boolean closeAdditionalWindow();
}
