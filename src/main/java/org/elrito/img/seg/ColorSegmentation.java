/*
 * Hosts a dialog with a single page, a ColorTreshConfigView, under the main application window. ok
 * runs the page's configuration processing and returns to the first page only when that succeeds.
 * cancel asks the ObjectExtractView to kill its current dialog window, and dispose closes every
 * page before the window itself.
 */
package org.elrito.img.seg;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;

/**
 * ObjectExtract and ImageSegmentation Operation
 */
public class ColorSegmentation extends AbstractItemDialogView {
  private ObjectExtractView objectExtractView;
  private ColorTreshConfigView colorTreshConfigView;

  public ColorSegmentation(String title, ObjectExtractView objectExtractView) {
    super(JMVisionWin.getInstance(),
            title,
            false,
            "Process",
            "Make objects",
            "Close",
            "", new Dimension(430, 315));
    this.objectExtractView = objectExtractView;
    initializePages();
    pack();
  }

  @Override
  protected void initializePages() {
    // The page is kept in a field for ok and the getter, and it must be in pagesRoot before
    // iniTree builds the tree.
    pagesRoot.add(new DefaultMutableTreeNode(colorTreshConfigView = new ColorTreshConfigView(objectExtractView)));
    iniTree();
  }

  @Override
  public void cancel() {
    objectExtractView.killCurrentDialogWin();
  }

  @Override
  public void ok() {
    if(colorTreshConfigView.processCongfig())
      showPageFirstPage();
  }

  public ColorTreshConfigView getColorTreshConfigView() {
    return colorTreshConfigView;
  }

  @Override
  public void dispose() {
    closeAllPages();
    super.dispose();
  }

  @Override
  public String getHelpEntry() {
    return "tools/object_extraction.htm#threshold";
  }
}
