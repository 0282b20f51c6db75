package org.elrito.config;

/**
 * Implemented by components that react to preference changes.
 */
public interface Refreshable {

	/**
	 * Action to do when preferences are changed
	 */
	default void valueHasChanged() {
		// Default empty action : may be overriden
	}

}
