package org.elrito.img.seg;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the pages shown in the tree of an AbstractItemDialogView. A page has a title (also its
 * label in the tree) and may hold sub-pages, which appear as its child nodes.
 */
public abstract class AbstractItemDialogPage extends JPanel implements PageProps
{
	/**
	 * The title is also the key and the tree label.
	 */
	private String title = "";
	private final List<AbstractItemDialogPage> subPages = new ArrayList<>();

	public AbstractItemDialogPage()
	{
		super();
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	/**
	 * The key of the page is its title.
	 */
	@Override
	public String getKey()
	{
		// Two pages with the same title have the same key.
		return title;
	}

	/**
	 * Adds a page that is shown as a child node of this page, in the order of the calls.
	 */
	public void addSubPage(AbstractItemDialogPage page)
	{
		subPages.add(page);
	}

	@Override
	public PageProps[] getSubPages()
	{
		// A new array on each call; changing it does not change the page.
		return subPages.toArray(new PageProps[subPages.size()]);
	}

	public void resetAllSubPagesToDefaultValues()
	{
		for (AbstractItemDialogPage page : subPages)
		{
			// Only the direct sub-pages are reset. Their own sub-pages are not reached from here.
			page.resetoDefaultValues();
		}
	}

	/**
	 * Called when the page becomes the page shown in the dialog.
	 */
	public void selectPageAction()
	{
	}

	/**
	 * Called when another page replaces this one in the dialog.
	 */
	public void deselectPageAction()
	{
	}

	/**
	 * Default method to override for initialization in the derived classes, after the graphic
	 * interface is built.
	 */
	protected void initialize()
	{
	}

	/**
	 * The tree node of the page shows its title.
	 */
	@Override
	public String toString()
	{
		return title;
	}
}
