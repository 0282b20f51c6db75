package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.elrito.tools.JMVUtils;

/**
 * Dialog showing a tree of pages on the left and the selected page on the right, with OK, Cancel
 * and Help buttons. Subclasses add their pages to pagesRoot in initializePages and then call
 * iniTree; the sub-pages of each page become its child nodes.
 */
public abstract class AbstractItemDialogView extends JDialog
{
	/** Hidden root of the tree; its children are the top-level pages. */
	protected DefaultMutableTreeNode pagesRoot = new DefaultMutableTreeNode("Pages");

	/**
	 * The model is built on pagesRoot, so nodes added to it appear only after iniTree reloads the
	 * model.
	 */
	private JTree jTreePages = new JTree(new DefaultTreeModel(pagesRoot));
	private JScrollPane jScrollPaneTree = new JScrollPane();
	private CardLayout cardLayout = new CardLayout();
	private JPanel jPanelPages = new JPanel();
	private JPanel jPanelPage = new JPanel();
	private JLabel jLabelTitle = new JLabel();
	private JPanel jPanelFoot = new JPanel();
	private JPanel jPanelButtons = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private Dimension pageSize;
	/** Card name of each page in jPanelPages. */
	private Map<AbstractItemDialogPage, String> cardNames = new HashMap<>();
	private AbstractItemDialogPage currentPage;

	/**
	 * @param owner parent window
	 * @param title title of the dialog
	 * @param modal
	 * @param okText text of the OK button
	 * @param okToolTip tool tip of the OK button
	 * @param cancelText text of the Cancel button
	 * @param cancelToolTip tool tip of the Cancel button
	 * @param size size of the page area (it grows if a page needs more)
	 */
	public AbstractItemDialogView(Frame owner, String title, boolean modal, String okText, String okToolTip,
			String cancelText, String cancelToolTip, Dimension size)
	{
		super(owner, title, modal);
		this.pageSize = size;
		jButtonOk.setText(okText);
		jButtonCancel.setText(cancelText);
		if (okToolTip != null && okToolTip.length() > 0)
			jButtonOk.setToolTipText(okToolTip);
		if (cancelToolTip != null && cancelToolTip.length() > 0)
			jButtonCancel.setToolTipText(cancelToolTip);
		jbInit();
	}

	private void jbInit()
	{
		// Closing the window is the same as the Cancel button; the subclass decides how the dialog
		// is disposed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		// The root is hidden, so top-level pages look like roots. The root handles let them
		// expand.
		jTreePages.setRootVisible(false);
		jTreePages.setShowsRootHandles(true);
		jTreePages.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// With single selection, each change shows at most one page.
		jTreePages.addTreeSelectionListener((TreeSelectionEvent e) -> pageSelectionChanged());
		jScrollPaneTree.setViewportView(jTreePages);
		// The small height leaves the dialog height to the page area.
		jScrollPaneTree.setPreferredSize(new Dimension(150, 10));

		jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(Font.BOLD));
		jLabelTitle.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
		jPanelPages.setLayout(cardLayout);
		jPanelPage.setLayout(new BorderLayout());
		jPanelPage.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		jPanelPage.add(jLabelTitle, BorderLayout.NORTH);
		jPanelPage.add(jPanelPages, BorderLayout.CENTER);

		jButtonOk.addActionListener(e -> ok());
		jButtonCancel.addActionListener(e -> cancel());
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		jPanelButtons.add(jButtonOk);
		jPanelButtons.add(jButtonCancel);
		jPanelFoot.setLayout(new BorderLayout());
		jPanelFoot.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		// This runs inside the constructor, before the subclass fields are set. getHelpEntry must
		// not depend on them.
		jPanelFoot.add(JMVUtils.createHelpButton(getHelpEntry(), true, this), BorderLayout.WEST);
		jPanelFoot.add(jPanelButtons, BorderLayout.EAST);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(jScrollPaneTree, BorderLayout.WEST);
		content.add(jPanelPage, BorderLayout.CENTER);
		content.add(jPanelFoot, BorderLayout.SOUTH);
		setContentPane(content);
	}

	/**
	 * Adds the pages to pagesRoot and calls iniTree.
	 */
	protected abstract void initializePages();

	/**
	 * Action of the OK button.
	 */
	public abstract void ok();

	/**
	 * Action of the Cancel button and of the window closing.
	 */
	public abstract void cancel();

	/**
	 * @return the help page, relative to the root of the help folder
	 */
	public abstract String getHelpEntry();

	/**
	 * Builds the tree from the pages added to pagesRoot: the sub-pages of each page become its
	 * child nodes, and every page is put in the page area.
	 */
	protected void iniTree()
	{
		// Cards and the current page are cleared, so the page area is rebuilt from pagesRoot
		// alone.
		jPanelPages.removeAll();
		cardNames.clear();
		currentPage = null;
		for (int i = 0; i < pagesRoot.getChildCount(); i++)
		{
			addPageNode((DefaultMutableTreeNode) pagesRoot.getChildAt(i));
		}
		((DefaultTreeModel) jTreePages.getModel()).reload();

		// The page area has the given size, or more when a page needs it.
		jPanelPages.setPreferredSize(null);
		Dimension pref = jPanelPages.getPreferredSize();
		if (pageSize != null)
			jPanelPages.setPreferredSize(new Dimension(Math.max(pref.width, pageSize.width),
					Math.max(pref.height, pageSize.height)));
	}

	private void addPageNode(DefaultMutableTreeNode node)
	{
		Object obj = node.getUserObject();
		// A node without a page gets no card, and its children are not visited.
		if (obj instanceof AbstractItemDialogPage)
		{
			AbstractItemDialogPage page = (AbstractItemDialogPage) obj;
			// The card name is the order in which pages were added. It is unique because cardNames
			// was cleared.
			String name = String.valueOf(cardNames.size());
			cardNames.put(page, name);
			jPanelPages.add(page, name);
			// Sub-page nodes are created here. The subclass adds only the top-level pages.
			for (PageProps sub : page.getSubPages())
			{
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(sub);
				node.add(child);
				addPageNode(child);
			}
		}
	}

	private void pageSelectionChanged()
	{
		TreePath path = jTreePages.getSelectionPath();
		if (path == null)
			return;
		Object obj = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		// Selecting the shown page again, or a node without a page, changes nothing. The select
		// and deselect actions run only on a real change.
		if (!(obj instanceof AbstractItemDialogPage) || obj == currentPage)
			return;
		AbstractItemDialogPage page = (AbstractItemDialogPage) obj;
		// The old page is told first, before the new one is shown.
		if (currentPage != null)
			currentPage.deselectPageAction();
		currentPage = page;
		jLabelTitle.setText(page.getTitle());
		cardLayout.show(jPanelPages, cardNames.get(page));
		page.selectPageAction();
	}

	/**
	 * Selects and shows the first page of the tree.
	 */
	public void showPageFirstPage()
	{
		if (pagesRoot.getChildCount() > 0)
		{
			DefaultMutableTreeNode first = (DefaultMutableTreeNode) pagesRoot.getChildAt(0);
			// The selection listener then shows the page.
			jTreePages.setSelectionPath(new TreePath(first.getPath()));
		}
	}

	/**
	 * Expands the node at the given row of the tree (0 is the first page).
	 */
	public void expandNode(int row)
	{
		jTreePages.expandRow(row);
	}

	/**
	 * Lets every page close the windows it opened. The pages close their own sub-pages.
	 */
	public void closeAllPages()
	{
		Enumeration<?> nodes = pagesRoot.children();
		while (nodes.hasMoreElements())
		{
			Object obj = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			if (obj instanceof PageProps)
				((PageProps) obj).closeAdditionalWindow();
		}
	}
}
