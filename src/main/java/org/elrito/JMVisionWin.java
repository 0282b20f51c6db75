package org.elrito;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.TiledImage;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.elrito.config.IniProps;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.export.SVGGraphics2D;
import org.elrito.tools.JmvThreadProgress;
import org.elrito.tools.RecentFileMenuItem;
import org.elrito.ui.GuiExecutor;
import org.elrito.ui.action.DefaultProjectFromImage;
import org.elrito.ui.action.ExitProgAction;
import org.elrito.ui.action.NewDataProjectAction;
import org.elrito.ui.action.NewProjectAction;
import org.elrito.ui.action.NewProjectFromAnotherOneAction;
import org.elrito.ui.action.OpenProjectAction;

/**
 * The main window: the desktop holding the project windows, the program menus and the status
 * bar. There is one, owner of the program's dialogs.
 */
public class JMVisionWin extends JFrame {

	private static final Logger LOGGER = Logger.getLogger(JMVisionWin.class.getName());

	private static JMVisionWin instance = null;

	private final JDesktopPane desktop = new JDesktopPane();
	private final ProjectManager frameManager = new ProjectManager();
	private final MenuAction menu = new MenuAction();
	/**
	 * The filer's dialogs are owned by this window.
	 */
	private final ImageFiler imageFiler = new ImageFiler(this);
	private final StatusBar statusBar = new StatusBar();

	/** Set while a project is saved or the rectification editor is open: no project closes then. */
	private volatile boolean busy = false;

	private final JMenuBar jMenuBar = new JMenuBar();
	private final JMenu jMenuFile = new JMenu("File");
	private final JMenu jMenuNewProject = new JMenu("New Project");
	private final JMenu jMenuRecent = new JMenu("Recent Files");
	private final JMenu jMenuOptions = new JMenu("Options");
	private final JMenu jMenuWindow = new JMenu("Window");
	/** The fixed items of the Window menu, above one item per project window. */
	private final JMenuItem[] windowItems = {new JMenuItem("Cascade"), new JMenuItem("Tile Horizontally"),
			new JMenuItem("Tile Vertically"), new JMenuItem("Iconify All"), new JMenuItem("Close All")};

	/**
	 * Built on the first call. main makes that call on the GUI thread.
	 */
	public static synchronized JMVisionWin getInstance() {
		if (instance == null) {
			instance = new JMVisionWin();
		}
		return instance;
	}

	private JMVisionWin() {
		super(JMVisionApp.APP_NAME_AND_VERSION);
		setIconImage(new ImageIcon(getClass().getResource("/icon/icon16.gif")).getImage());
		// Closing the window is the same as File > Exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeAllandExit();
			}
		});

		jMenuFile.setMnemonic('F');
		jMenuNewProject.add(NewProjectAction.getInstance());
		jMenuNewProject.add(NewDataProjectAction.getInstance());
		jMenuNewProject.add(NewProjectFromAnotherOneAction.getInstance());
		jMenuFile.add(jMenuNewProject);
		jMenuFile.add(OpenProjectAction.getInstance());
		jMenuFile.add(DefaultProjectFromImage.getInstance());
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuRecent);
		jMenuFile.addSeparator();
		jMenuFile.add(ExitProgAction.getInstance());

		jMenuOptions.setMnemonic('O');
		JMenuItem jMenuItemPref = new JMenuItem("Preferences...");
		jMenuItemPref.addActionListener(e -> menu.openPreferencesDialog());
		jMenuOptions.add(jMenuItemPref);

		jMenuWindow.setMnemonic('W');
		windowItems[0].addActionListener(e -> frameManager.cascadeWindows());
		windowItems[1].addActionListener(e -> frameManager.tileHorizontalWindows());
		windowItems[2].addActionListener(e -> frameManager.tileVerticalWindows());
		windowItems[3].addActionListener(e -> frameManager.setIconWindowsMode());
		windowItems[4].addActionListener(e -> frameManager.closeAllWindows());

		jMenuBar.add(jMenuFile);
		jMenuBar.add(jMenuOptions);
		jMenuBar.add(jMenuWindow);
		setJMenuBar(jMenuBar);
		// Filled only after the fixed items and their listeners exist.
		updateRecentFilesMenuItem();
		updateSelectedWindowMenuItem();

		getContentPane().add(desktop, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		setSize(1024, 768);
		setLocationRelativeTo(null);
		setExtendedState(MAXIMIZED_BOTH);
	}

	public JDesktopPane getDesktop() {
		return desktop;
	}

	public ProjectManager getFrameManager() {
		return frameManager;
	}

	public MenuAction getMenu() {
		return menu;
	}

	public ImageFiler getImageFiler() {
		return imageFiler;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Shows a message in the status bar; may be called from any thread.
	 */
	public void setStatusMessage(String message) {
		GuiExecutor.instance().execute(() -> statusBar.setMessage(message));
	}

	/**
	 * Removes a closed project window from the desktop and the Window menu.
	 */
	public void removeInternalFrame(ImageFrame frame) {
		frameManager.removeFrame(frame);
	}

	/**
	 * Asks each project to close (saving it if the user wants), then saves the settings and ends
	 * the program. Nothing is closed further once a project refuses.
	 */
	public void closeAllandExit() {
		// False when a project refuses to close. Then nothing is saved and the program keeps
		// running.
		if (!frameManager.closeAllWindows()) {
			return;
		}
		IniProps.saveProperties();
		// No dispose: it would dispose again the closed dialogs this window owns, whose pages then
		// act on the projects just cleared, and the exit would never come.
		System.exit(0);
	}

	/**
	 * Rebuilds the Recent Files menu, most recent first.
	 */
	public void updateRecentFilesMenuItem() {
		jMenuRecent.removeAll();
		for (RecentFileMenuItem item : IniProps.getRecentFiles()) {
			jMenuRecent.add(item);
		}
		// An empty list leaves the menu disabled instead of opening to nothing.
		jMenuRecent.setEnabled(jMenuRecent.getItemCount() > 0);
	}

	/**
	 * Rebuilds the Window menu: the fixed items, then one item per project window.
	 */
	public void updateSelectedWindowMenuItem() {
		// The frame manager replaces the whole menu by the project items.
		frameManager.updateActiveWinMenuItem(jMenuWindow);
		// The separator is added only when project items follow.
		if (jMenuWindow.getItemCount() > 0) {
			jMenuWindow.insertSeparator(0);
		}
		// Each item is inserted at index 0, last first, so the fixed items end up in array order
		// from Cascade down to Close All, above the separator.
		for (int i = windowItems.length - 1; i >= 0; i--) {
			jMenuWindow.insert(windowItems[i], 0);
		}
	}

	/**
	 * Exports the project shown in the canvas: mode 1, the image with its visible drawings as PNG
	 * or TIFF (by the file extension; PNG when there is none); mode 4, the visible drawings as
	 * SVG.
	 */
	public void saveImage(ImageDisplay canvas, int mode) {
		ImageFrame frame = canvas.getImageFrame();
		// Any mode other than 4 exports the image.
		boolean svg = mode == 4;
		JFileChooser fc = new JFileChooser(IniProps.getLastRecentFile());
		if (svg) {
			FileFormatFilter.setSVGFilters(fc, false);
			fc.setSelectedFile(new File(ImageFiler.changeExtension(frame.getTitle(), ".svg")));
		} else {
			// No name is proposed: one made from the title would be the project's own image file.
			FileFormatFilter.setImageEncodeFilters(fc);
		}
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String path = fc.getSelectedFile().getPath();
		String lower = path.toLowerCase();
		if (svg) {
			// ".svg" is added only when missing, checked without case: "plan" becomes "plan.svg",
			// and "PLAN.SVG" is kept.
			writeSVG(new File(lower.endsWith(".svg") ? path : path + ".svg"), frame);
		} else {
			boolean tiff = lower.endsWith(".tif") || lower.endsWith(".tiff");
			// "scan.TIF" is kept and written as TIFF. "scan.jpg" becomes "scan.jpg.png" and is
			// written as PNG.
			File file = new File(tiff || lower.endsWith(".png") ? path : path + ".png");
			// Output type 1 is RGB: the project's background colour first, then the displayed
			// image, then the drawings on top.
			TiledImage image = ImageFiler.createImageForDrawing(canvas.getDisplayedImgage(), 1, true,
					frame.getSettingsData().getDis2BackColor());
			ImageFiler.drawDisplayedDrawings(image, frame);
			if (tiff) {
				// The return value is not checked, because a failure is already shown to the user
				// by the writer.
				ImageFiler.writeTIFF(file, image);
			} else {
				ImageFiler.writePNG(file, image);
			}
		}
	}

	private void writeSVG(File file, ImageFrame frame) {
		// The SVG has the size of the main image, in the drawings' image coordinates.
		Rectangle bounds = frame.getMainImgBound();
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			SVGGraphics2D g = new SVGGraphics2D(out, bounds.width, bounds.height);
			for (Layer layer : frame.getDrawObject().getCanvas().getLayers()) {
				if (layer.isVisible()) {
					layer.paintSVG(g);
				}
			}
			g.close();
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Cannot write " + file.getPath(), e);
			JOptionPane.showMessageDialog(this, "Unable to write " + file.getName(), "Export Project",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Tells the user that an operation stopped for want of memory; may be called from any thread.
	 */
	public static void setOutOfMemoryMessage() {
		GuiExecutor.instance().execute(() -> JOptionPane.showMessageDialog(getInstance(),
				"Not enough memory to complete the operation.\n"
						+ "Close some projects or start the program with more memory (java -Xmx...).",
				"Out of Memory", JOptionPane.ERROR_MESSAGE));
	}

	/**
	 * Tells the user that an image operation failed; may be called from any thread.
	 */
	public static void setImgProcessErrorMessage(String operation) {
		GuiExecutor.instance().execute(() -> JOptionPane.showMessageDialog(getInstance(),
				operation + " the image processing has failed.", "Image Processing", JOptionPane.ERROR_MESSAGE));
	}

	/**
	 * The bar at the bottom of the main window: a message, the values of the pixel under the
	 * cursor, and the running jobs with their progress. Its state says what the pointer reports: 0,
	 * messages only; 1, pixel values too (the "Pixel values" box).
	 */
	public static class StatusBar extends JPanel {

		private final JLabel jLabelMessage = new JLabel(" ");
		private final JLabel jLabelPixel = new JLabel(" ");
		private final JCheckBox jCheckBoxPixel = new JCheckBox("Pixel values");
		private final JPanel jPanelJobs = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		StatusBar() {
			super(new BorderLayout(10, 0));
			setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
			// Switching the box either way clears the pixel values, so no stale values stay shown.
			jCheckBoxPixel.addActionListener(e -> jLabelPixel.setText(" "));
			JPanel jPanelRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
			jPanelRight.add(jLabelPixel);
			jPanelRight.add(jCheckBoxPixel);
			jPanelRight.add(jPanelJobs);
			// Running jobs put their progress bars in this panel.
			JmvThreadProgress.setStatusBarPanel(jPanelJobs);
			add(jLabelMessage, BorderLayout.CENTER);
			add(jPanelRight, BorderLayout.EAST);
		}

		public void setState(int state) {
			// Any state other than 1 turns the pixel values off.
			jCheckBoxPixel.setSelected(state == 1);
		}

		public boolean isPixelInfos() {
			return jCheckBoxPixel.isSelected();
		}

		void setMessage(String message) {
			// A label shows one line.
			jLabelMessage.setText(message == null ? " " : message.replace('\n', ' '));
		}

		/**
		 * Shows the values of the pixel under the cursor, while the state asks for them.
		 */
		public void setPixelValues(String values) {
			// When the box is off, the label keeps the blank set when it was switched.
			if (isPixelInfos()) {
				jLabelPixel.setText(values);
			}
		}
	}
}
