package org.elrito.img.seg;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.graphic.measure.AbstractParameterPage;
import org.elrito.graphic.measure.TextureView;

/**
 * Dialog of the additional parameters of the objects: the Feret diameters, context, texture and
 * homogeneity pages. Compute runs the computation of the page shown.
 */
public class AddParametersDialog extends AbstractItemDialogView {
	private ObjectExtractView objectExtractView;
	private AbstractParameterPage[] pages;

	public AddParametersDialog(ObjectExtractView objectExtractView) {
		// The dialog is not modal. The page area is at least 300 x 200.
		super(JMVisionWin.getInstance(), "Additional Parameters", false, "Compute",
				"Compute the parameter of the page for all the objects", "Close", "", new Dimension(300, 200));
		this.objectExtractView = objectExtractView;
		// Runs after super(), so objectExtractView is already set. Pages come before pack() so the
		// packed size fits them.
		initializePages();
		pack();
		// After pack(), so the first page is shown in the sized dialog.
		showPageFirstPage();
	}

	/**
	 * Initialize pages
	 *
	 */
	protected void initializePages() {
		ImageFrame imageFrame = objectExtractView.getImageFrame();
		pages = new AbstractParameterPage[] { new FeretView(imageFrame, this), new ContextView(imageFrame),
				new TextureView(imageFrame), new HomogeneityView(imageFrame) };
		for (AbstractParameterPage page : pages) {
			pagesRoot.add(new DefaultMutableTreeNode(page));
		}
		iniTree();
	}

	public void ok() {
		// The pages are the cards of the page area: only the page shown is visible.
		for (AbstractParameterPage page : pages) {
			if (page.isVisible()) {
				page.compute();
			}
		}
	}

	public void cancel() {
		objectExtractView.killCurrentDialogWin();
	}

	public void dispose() {
		// The pages close their windows before the dialog itself is disposed.
		closeAllPages();
		super.dispose();
	}

	@Override
	public String getHelpEntry() {
		return "tools/object_extraction.htm";
	}
}
