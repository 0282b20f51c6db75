/*
 * Dialog that holds a single page, a GrainThreshConfigView, built around the given
 * ObjectExtractView. Its actions hand work to that page and to the view: ok runs the page's
 * processing and cancel asks the view to close the current dialog window.
 */
package org.elrito.img.seg;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;

public class GrainSegmentation extends AbstractItemDialogView
{

    private ObjectExtractView       objectExtractView;
    private GrainThreshConfigView   grainThreshConfigView;

    public GrainSegmentation(String title, ObjectExtractView objectExtractView)
    {

        // Non-modal dialog owned by the main JMVisionWin instance, with three button labels, an
        // empty fourth label and a fixed starting size of 430 x 305.
        super(JMVisionWin.getInstance(), title, false, "Process", "Make grains", "Close", "", new Dimension(430, 305));
        this.objectExtractView = objectExtractView;

        // The page must exist in pagesRoot before pack() so that its preferred size counts in the
        // layout.
        initializePages();

        pack();
    }

    protected void initializePages()
    {
        pagesRoot.add(new DefaultMutableTreeNode(grainThreshConfigView = new GrainThreshConfigView(objectExtractView)));
        iniTree();
    }

    public void cancel()
    {

        objectExtractView.killCurrentDialogWin();
    }

    public void ok()
    {
        // The dialog returns to its first page only when processCongfig reports success; on false
        // the current page stays shown.
        if (grainThreshConfigView.processCongfig())
            showPageFirstPage();
    }

    public GrainThreshConfigView getColorTreshConfigView()
    {
        return grainThreshConfigView;
    }

    public void dispose()
    {
        // Pages are closed before super.dispose() tears down the window that holds them.
        closeAllPages();
        super.dispose();
    }

    public String getHelpEntry()
    {
        return "tools/object_extraction.htm#separation";
    }

}
