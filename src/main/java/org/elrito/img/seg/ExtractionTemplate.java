/*
 * Lets an extraction template be read and renamed through its name.
 */
package org.elrito.img.seg;

public interface ExtractionTemplate {
	public String getName();
	public void setName(String name);
}
