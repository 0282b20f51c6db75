/*
 * Contract for dialog pages covering key, title, sub-pages, default reset and extra-window
 * closing.
 */
package org.elrito.img.seg;

public interface PageProps 
{
	public void resetoDefaultValues();
	public String getKey();
	public String getTitle();
	public PageProps[] getSubPages();
	public void closeAdditionalWindow();
}
