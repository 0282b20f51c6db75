package org.elrito.config;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.elrito.JMVisionWin;
import org.elrito.tools.JMVUtils;

/**
 * Non-modal preferences dialog: the tree of pages on the left, the selected page on the right and
 * the OK, Apply, Cancel, Default and Help buttons below. Subclasses add their pages to pagesRoot
 * in initializePages and then call iniTree; the sub-pages of each page become its child nodes.
 * OK and Apply write every page to its settings; Cancel and closing the window put back the
 * values the pages had when the dialog was built; Default resets the page shown.
 */
@SuppressWarnings("serial")
public abstract class AbstractSettingsView extends JDialog {

	/** Hidden root of the tree; its children are the top-level pages. */
	protected DefaultMutableTreeNode pagesRoot = new DefaultMutableTreeNode("Preferences");

	/** Row of buttons below the pages (GridBagLayout; column 1 is left to subclasses). */
	protected JPanel jPanelButtom = new JPanel(new GridBagLayout());

	/**
	 * The model wraps pagesRoot, so the pages that subclasses add show up once iniTree reloads it.
	 */
	private JTree jTreePages = new JTree(new DefaultTreeModel(pagesRoot));
	private JScrollPane jScrollPaneTree = new JScrollPane();
	private CardLayout cardLayout = new CardLayout();
	private JPanel jPanelPages = new JPanel(cardLayout);
	private JPanel jPanelPage = new JPanel(new BorderLayout());
	private JLabel jLabelTitle = new JLabel();
	private JPanel jPanelLeftButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	private JPanel jPanelRightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	private JButton jButtonOK = new JButton();
	private JButton jButtonApply = new JButton();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonDefault = new JButton();
	private JButton jButtonHelp = new JButton();
	private Dimension pageSize;

	/** Card name of each page in jPanelPages. */
	private Map<Settings, String> cardNames = new HashMap<>();
	private Settings currentPage = null;

	/**
	 * @param title title of the dialog
	 * @param size minimum size of the page area
	 */
	public AbstractSettingsView(String title, Dimension size) {
		super(JMVisionWin.getInstance(), title, false);
		this.pageSize = size;
		jbInit();
	}

	private void jbInit() {
		// Closing the window is the same as Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		jTreePages.setRootVisible(false);
		jTreePages.setShowsRootHandles(true);
		jTreePages.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTreePages.addTreeSelectionListener(e -> pageSelectionChanged());
		jScrollPaneTree.setViewportView(jTreePages);
		// The tree keeps a fixed width; the height follows the layout.
		jScrollPaneTree.setPreferredSize(new Dimension(170, 10));

		jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(Font.BOLD));
		jLabelTitle.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
		jPanelPage.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		jPanelPage.add(jLabelTitle, BorderLayout.NORTH);
		jPanelPage.add(jPanelPages, BorderLayout.CENTER);

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(e -> ok());
		jButtonApply.setText("Apply");
		jButtonApply.setToolTipText("Apply the changes of all the pages");
		jButtonApply.addActionListener(e -> saveAllPages());
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e -> cancel());
		jButtonDefault.setText("Default");
		jButtonDefault.setToolTipText("Reset the values of this page to their defaults");
		jButtonDefault.addActionListener(e -> {
			if (currentPage != null) {
				currentPage.resetSettingsToDefault();
			}
		});
		jPanelLeftButtons.add(jButtonHelp);
		jPanelLeftButtons.add(jButtonDefault);
		jPanelRightButtons.add(jButtonOK);
		jPanelRightButtons.add(jButtonApply);
		jPanelRightButtons.add(jButtonCancel);
		// Before any page is selected, the help button opens the general options help.
		updateHelpButton(null);

		jPanelButtom.add(jPanelLeftButtons, new GridBagConstraints(0, 0, 1, 2, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
		// Column 2 leaves column 1 free for the buttons of subclasses.
		jPanelButtom.add(jPanelRightButtons, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		content.add(jScrollPaneTree, BorderLayout.WEST);
		content.add(jPanelPage, BorderLayout.CENTER);
		content.add(jPanelButtom, BorderLayout.SOUTH);
		setContentPane(content);
	}

	/**
	 * Adds the pages to pagesRoot and calls iniTree.
	 */
	protected abstract void initializePages();

	/**
	 * Disposes the dialog through its owner, which drops its reference to it.
	 */
	public abstract void quitWithoutSaving();

	/**
	 * Builds the tree from the pages added to pagesRoot (the sub-pages of each page become its
	 * child nodes), puts every page in the page area and shows the first one.
	 */
	protected void iniTree() {
		// Clearing the cards and the card names together keeps the names unique if the tree is
		// built again.
		jPanelPages.removeAll();
		cardNames.clear();
		currentPage = null;
		for (int i = 0; i < pagesRoot.getChildCount(); i++) {
			addPageNode((DefaultMutableTreeNode) pagesRoot.getChildAt(i));
		}
		((DefaultTreeModel) jTreePages.getModel()).reload();

		// The page area has the given size, or more when a page needs it.
		jPanelPages.setPreferredSize(null);
		Dimension pref = jPanelPages.getPreferredSize();
		if (pageSize != null) {
			jPanelPages.setPreferredSize(new Dimension(Math.max(pref.width, pageSize.width),
					Math.max(pref.height, pageSize.height)));
		}
		if (pagesRoot.getChildCount() > 0) {
			// Selecting the first page fires pageSelectionChanged, which shows its card and sets
			// the title and help.
			jTreePages.setSelectionPath(new TreePath(((DefaultMutableTreeNode) pagesRoot.getChildAt(0)).getPath()));
		}
	}

	private void addPageNode(DefaultMutableTreeNode node) {
		Settings page = (Settings) node.getUserObject();
		// A card is named by its rank of insertion, which is unique while cardNames is cleared
		// with the panel.
		String name = String.valueOf(cardNames.size());
		// Pages are map keys, so they are matched by their equals and hashCode.
		cardNames.put(page, name);
		jPanelPages.add((Component) page, name);
		for (Settings sub : page.getSubPages()) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(sub);
			node.add(child);
			addPageNode(child);
		}
	}

	private void pageSelectionChanged() {
		TreePath path = jTreePages.getSelectionPath();
		if (path == null) {
			// When the selection is cleared, the page shown and currentPage stay as they were.
			return;
		}
		Settings page = (Settings) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		currentPage = page;
		jLabelTitle.setText(page.getTitle());
		cardLayout.show(jPanelPages, cardNames.get(page));
		updateHelpButton(page);
	}

	/**
	 * The help button opens the help of the page shown.
	 */
	private void updateHelpButton(Settings page) {
		// A null page, or one that is not a DefaultSettingPage, gets the general options help.
		String helpPage = page instanceof DefaultSettingPage ? ((DefaultSettingPage) page).getHelpMap()
				: "user_interface/main_options_menu.htm";
		// The help button is rebuilt for the page and put back at the same position among the left
		// buttons.
		int index = jPanelLeftButtons.getComponentZOrder(jButtonHelp);
		jPanelLeftButtons.remove(jButtonHelp);
		jButtonHelp = JMVUtils.createHelpButton(helpPage, true, this);
		jPanelLeftButtons.add(jButtonHelp, index);
		jPanelLeftButtons.revalidate();
	}

	/**
	 * Every page of the tree, sub-pages included, in tree order.
	 */
	private List<Settings> getAllPages() {
		List<Settings> pages = new ArrayList<>();
		Enumeration<?> nodes = pagesRoot.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			Object obj = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			// The root holds a String, so it is skipped.
			if (obj instanceof Settings) {
				pages.add((Settings) obj);
			}
		}
		return pages;
	}

	/**
	 * Selects and shows the page with this title, a sub-page included. An unknown title changes
	 * nothing.
	 */
	public void showPage(String title) {
		Enumeration<?> nodes = pagesRoot.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			Object obj = node.getUserObject();
			// When titles repeat, the first page in tree order is the one shown.
			if (obj instanceof Settings && ((Settings) obj).getTitle().equals(title)) {
				TreePath path = new TreePath(node.getPath());
				jTreePages.setSelectionPath(path);
				jTreePages.scrollPathToVisible(path);
				return;
			}
		}
	}

	public void expandAllTree() {
		// The row count grows while rows are expanded, so the sub-pages are reached too.
		for (int i = 0; i < jTreePages.getRowCount(); i++) {
			jTreePages.expandRow(i);
		}
	}

	/**
	 * Loads the current settings in every page and pushes them to the views.
	 */
	public void reloadAllPages() {
		for (Settings page : getAllPages()) {
			page.loadSettings();
		}
	}

	/**
	 * Writes the modified pages to their settings.
	 */
	public void saveAllPages() {
		for (Settings page : getAllPages()) {
			page.applyChange();
		}
	}

	private void ok() {
		// OK writes every page before the dialog is closed. The values are not put back
		// afterwards.
		saveAllPages();
		quitWithoutSaving();
	}

	/**
	 * Puts back the values the pages had when the dialog was built, shows them in the views again
	 * and closes the dialog.
	 */
	private void cancel() {
		for (Settings page : getAllPages()) {
			// The previous values are restored before loading, so the pages and the views show the
			// restored values.
			page.resetSettingsToPrevious();
			page.loadSettings();
		}
		// Closing the window also goes through this method, so it puts the values back as well.
		quitWithoutSaving();
	}
}
