/*
 * A preferences dialog of 550 by 250 whose tree holds a look page and a locale page. The pages are
 * added to pagesRoot before iniTree builds the tree. Quitting without saving disposes the dialog
 * through the main window's menu.
 */
package org.elrito.config;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.JMVisionWin;

public class GeneralSettingsView extends AbstractSettingsView {

	public GeneralSettingsView() {
		super("Preferences", new Dimension(550,250));
		initializePages();
		jbInit();
		pack();
	}

	@Override
	public void quitWithoutSaving() {
        JMVisionWin.getInstance().getMenu().disposeSettingView();
	}

	@Override
	protected void initializePages() {
		pagesRoot.add(new DefaultMutableTreeNode(new LookSetting()));
		pagesRoot.add(new DefaultMutableTreeNode(new LocaleSetting()));
		iniTree();
	}
	
	private void jbInit() {
		
	}
}
