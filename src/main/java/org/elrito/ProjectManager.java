package org.elrito;

import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;

import org.elrito.config.IniProps;
import org.elrito.tools.JMVUtils;

/**
 * This class manages the list of ImageFrames
 *
 */
public class ProjectManager {
	// The list of imageProject
	private final List<ImageFrame> imagesList = new ArrayList<>();
	
	// Menu items of the open projects, shown in the window menu
	private final ArrayList<CurWinMenuItem> activeWin = new ArrayList<>();
	/**
	 * Every menu item joins this group in its constructor, so only one window entry is checked at
	 * a time.
	 */
	private final ButtonGroup buttonCurProject = new ButtonGroup();

	/**
	 * Return the frames that are not iconified
	 * @return
	 */
	public List<JInternalFrame> getNumberImageFrameUp() {
		// Iconified frames are left out; the tiling methods lay out only the frames this returns.
		ArrayList<JInternalFrame> upFrame = new ArrayList<>();
		for (int i = 0; i < imagesList.size(); i++) {
			JInternalFrame f = getImageFrame(i);
			if (!f.isIcon()) {
				upFrame.add(f);
			}
		}
		return upFrame;
	}
	
	/**
	 * return selected frame
	 * @return
	 */
	public ImageFrame getSelectedImageFrame() {
		int size = imagesList.size();
		for (int i = 0; i < size; i++) {
			if (imagesList.get(i) instanceof ImageFrame) {
				ImageFrame j = imagesList.get(i);
				if (j.isSelected()) {
					return j;
				}
			}
		}
		// No frame is selected, or the list is empty.
		return null;
	}
	
	/**
	 * Cascade all frames in the list
	 */
	public void cascadeWindows() {
		int maxWidth = JMVisionWin.getInstance().getDesktop().getWidth();
		int maxHeight = JMVisionWin.getInstance().getDesktop().getHeight();

		// Each frame gets 2/3 of the desktop and is offset by 25 px right and 15 px down from the
		// previous one. For example, a 900x600 desktop gives 600x400 frames at (10,10), (35,25),
		// (60,40).
		int sizeX = maxWidth * 2 / 3;
		int sizeY = maxHeight * 2 / 3;
		int dx = 10;
		int dy = 10;
		for (int i = 0; i < imagesList.size(); i++) {
			JInternalFrame f = getImageFrame(i);
			try {
				// Restored first so the size and location below apply to a normal frame; a veto is
				// ignored and the frame is resized anyway.
				f.setIcon(false);
				f.setMaximum(false);
			} catch (Exception e) { 
				// NOP
			}
			f.setSize(sizeX, sizeY);
			f.setLocation(dx, dy);
			dx += 25;
			dy += 15;
			f.show();
		}
	}
	
	/**
	 * Show, select and maximize the frame in the desktop
	 * @param f
	 */
	public void showImageFrameWin(JInternalFrame f) {		
		int sizeX = JMVisionWin.getInstance().getDesktop().getWidth() * 2 / 3;
		int sizeY = JMVisionWin.getInstance().getDesktop().getHeight() * 2 / 3;

		// Size and location are set before maximizing, so 2/3 of the desktop at (10,10) becomes
		// the bounds the frame returns to when un-maximized.
		f.setSize(sizeX, sizeY);
		f.setLocation(10, 10);
		try {
			f.setIcon(false);
			f.setMaximum(true);
			f.setSelected(true);
			f.show();
			f.setMaximum(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Tiles windows horizontally
	 */
	public void tileHorizontalWindows() {

		List<JInternalFrame> upFrame = getNumberImageFrameUp();			
		// With zero or one visible frame, nothing is rearranged.
		if (upFrame.size()<=1) return;
		
		int maxWidth = JMVisionWin.getInstance().getDesktop().getWidth();
		int maxHeight = JMVisionWin.getInstance().getDesktop().getHeight();

		// Integer division can leave a strip unused. For example, a height of 700 with 3 frames
		// gives 233 px each, so 1 px stays empty at the bottom.
		int sizeY = maxHeight / upFrame.size();
		int dy = 0;

		for (JInternalFrame f : upFrame) {
			try {
				f.setMaximum(false);
			} catch (Exception e) { // NOP
			}
			f.setSize(maxWidth, sizeY);
			f.setLocation(0, dy);
			dy += sizeY;
			f.show();
		}
	}

	/**
	 * Tiles vertical windows
	 */
	public void tileVerticalWindows() {

		List<JInternalFrame> upFrame = getNumberImageFrameUp();
		if (upFrame.size()<=1) return;
		
		int maxWidth = JMVisionWin.getInstance().getDesktop().getWidth();
		int maxHeight = JMVisionWin.getInstance().getDesktop().getHeight();

		int sizeX = maxWidth / upFrame.size();
		int dx = 0;
		for (JInternalFrame f : upFrame) {
			try {
				f.setMaximum(false);
			} catch (Exception e) {
				// NOP
			}
			f.setSize(sizeX, maxHeight);
			f.setLocation(dx, 0);
			dx += sizeX;
			f.show();
		}
	}

	/**
	 * Returns an array of names of frames
	 * @return
	 */
	public String[] getImageFrameListName() {
		String[] list = new String[imagesList.size()];
		for (int i = 0; i < imagesList.size(); i++) {
			list[i] = imagesList.get(i).getTitle();
		}
		return list;
	}

	/**
	 * all windows of the list are iconified except "main"
	 * @param main
	 */
	public void setALLIconWindowsModeExcept(JInternalFrame main) {
		for (int i = 0; i < imagesList.size(); i++) {
			JInternalFrame f = getImageFrame(i);
			if (!f.equals(main)) {
				try {
					f.setIcon(true);
				} catch (Exception e) {
					// NOP
				}
			}
		}
	}


	/**
	 * Iconifies all frames of the list
	 */
	public void setIconWindowsMode() {
		for (int i = 0; i < imagesList.size(); i++) {
			JInternalFrame f = getImageFrame(i);
			try {
				f.setIcon(true);
			} catch (Exception e) {
				// NOP
			}
		}
	}

	/**
	 * Close all windows in the list
	 */
	public boolean closeAllWindows() {
		// Walks backwards so remove(i) never shifts a frame that is still to be visited. The first
		// frame that refuses to close stops the loop with false; frames at higher indices are
		// already closed, and their menu items are gone.
		for (int i = imagesList.size() - 1; i >= 0; i--) {
			ImageFrame f = imagesList.get(i);
			try {
				if (f.closeWindow()) {
					imagesList.remove(i);
					CurWinMenuItem item = getCurActiveMenuItem(f);
					activeWin.remove(item);
					buttonCurProject.remove(item);
					f.cleanALL();
					f.dispose();
				} else {
					JMVisionWin.getInstance().updateSelectedWindowMenuItem();
					return false;
				}
			} catch (Exception e) {
				// NOP
			}
		}
		activeWin.clear();
		JMVisionWin.getInstance().updateSelectedWindowMenuItem();
		JMVUtils.putOutTheGarbage();
		return true;
	}

	/**
	 * Add a frame to the list, show it and register it in the window menu
	 * @param imgFrame
	 * @param imgFile
	 */
	public void addFrame(ImageFrame imgFrame, File imgFile) {
		if (imgFrame == null) return;

		imagesList.add(imgFrame);

		showImageFrameWin(imgFrame);
		// add to recent file; a new project made from no file (a blank image) has nothing to add
		String recent = imgFile==null ? imgFrame.getProjetPropsData().getPath() : imgFile.getPath();
		if (recent != null) IniProps.updateRecentFiles(recent);
		// The new item selects itself in the button group, so the newest frame becomes the checked
		// entry.
		activeWin.add(new CurWinMenuItem(imgFrame));
		JMVisionWin.getInstance().updateSelectedWindowMenuItem();
	}

	/**
	 * Check if the project is not already open
	 * @param path
	 * @return
	 */
	public boolean isPrjojectExist(String path) {
		// Exact string comparison, so two spellings of the same file count as different projects.
		for (ImageFrame imageFrame: imagesList) {
			if (path.equals(imageFrame.getProjetPropsData().getPath()))
				return true;
		}
		return false;
	}
	
	/**
	 * get the ImageFrame by index
	 * @param index
	 * @return
	 */
	public ImageFrame getImageFrame(int index) {        
		// An out-of-range index yields null instead of an exception.
		try {
			return imagesList.get(index);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	/**
	 * remove internal frame form the list
	 * @param intFrame
	 */
	public void removeFrame(JInternalFrame intFrame) {
		// Frames other than ImageFrame are only disposed. Only the first equal entry is removed,
		// and a frame without a menu item leaves the menu list unchanged.
		if (intFrame instanceof ImageFrame) {
			for (int i = 0; i < imagesList.size(); i++) {
				ImageFrame j = imagesList.get(i);
				if (intFrame.equals(j)) {
					imagesList.remove(i);
					break;
				}
			}
			CurWinMenuItem item = getCurActiveMenuItem((ImageFrame) intFrame);
			activeWin.remove(item);
			buttonCurProject.remove(item);
			JMVisionWin.getInstance().updateSelectedWindowMenuItem();
		}
		intFrame.dispose();
		JMVUtils.putOutTheGarbage();
	}



	/**
	 * Return the CurWinMenuItem
	 * @param intFrame
	 * @return
	 */
	private CurWinMenuItem getCurActiveMenuItem(ImageFrame intFrame) {
		for (CurWinMenuItem curWinMenuItem: activeWin) {
			if (intFrame.equals(curWinMenuItem.getImageFrame())) {
				return curWinMenuItem;
			}
		}
		return null;
	}

	public void setSelectedCurActiveMenuItem(ImageFrame intFrame) {
		for (CurWinMenuItem curWinMenuItem: activeWin) {
			if (intFrame.equals(curWinMenuItem.getImageFrame())) {
				curWinMenuItem.setSelectedFromActive();
			}
		}
	}

	/**
	 * Update the active win menu
	 * @param jMenuWin
	 */
	public void updateActiveWinMenuItem(JMenu jMenuWin) {
		// The menu is rebuilt from activeWin, in the order frames were added.
		jMenuWin.removeAll();
		for (CurWinMenuItem curWinMenuItem: activeWin) {
			jMenuWin.add(curWinMenuItem);
		}
	}

	private class CurWinMenuItem extends JCheckBoxMenuItem {
		private ImageFrame project;

		CurWinMenuItem(ImageFrame project) {
			super();
			this.project = project;
			// The item reads like the project window's title, and follows it.
			setText(project.getTitle());
			project.addPropertyChangeListener(JInternalFrame.TITLE_PROPERTY, e -> setText(project.getTitle()));
			buttonCurProject.add(this);
			setSelected(true);
			addActionListener(switchListener);
		}

		public void setSelectedFromActive() {
			// With the listener detached, the switch action cannot run while the check mark
			// follows a frame selected elsewhere.
			this.removeActionListener(switchListener);
			setSelected(true);
			this.addActionListener(switchListener);
		}

		public ImageFrame getImageFrame() {
			return project;
		}

		/**
		 * Choosing the menu entry restores, maximizes and selects its frame; a veto is only
		 * printed.
		 */
		private ActionListener switchListener = e -> {
			try {
				project.setIcon(false);
				project.setMaximum(true);
				project.setSelected(true);
			} catch (PropertyVetoException e1) {
				e1.printStackTrace();
			}
		};
	}
}
