/*
 * Builds a new project from a chosen main image plus data read from an existing project file,
 * inside a modal dialog. The two browse buttons fill the image path and project path fields. OK
 * runs createNewProject, which loads and tiles the image and reads the project's object array. It
 * then blanks each slot whose checkbox is cleared, drops areas that fall outside the new image,
 * and opens a frame for the result. The dialog holds one ProjetPropsData, which createNewProject
 * may swap for the project stored in the image-list slot. Cancel, closing the window and finishing
 * OK without an early return all dispose the dialog.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.elrito.config.IniProps;
import org.elrito.graphic.data.Layer;
import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.FontTools;

public class ProjetPropsFromAnotherOneView extends JDialog {

	/**
	 * Starts as the constructor argument, or a fresh instance when that is null. createNewProject
	 * may replace it with the project found in the IMAGE_LIST slot, and getProjetPropsData returns
	 * whichever object it holds at that point.
	 */
	private ProjetPropsData projetPropsData;

	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelComponentAction = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonOk = new JButton();

	private JPanel jPanelMainImage = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelPath = new JLabel();
	private TitledBorder titledBorder1 = new TitledBorder("Main Image");
	private JTextField jTextFieldImagePath = new JTextField();
	private JButton jButtonBrowse = new JButton();

	private JPanel jPanelCalib = new JPanel();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JTextField jTextFieldProject = new JTextField();
	private JLabel jLabelCalib = new JLabel();
	private JButton jButtonBrowseCalib = new JButton();
	private JCheckBox jCheckBoxGDescription = new JCheckBox();
	private JCheckBox jCheckBoxCalib = new JCheckBox();
	private JCheckBox jCheckBoxBackground = new JCheckBox();
	private JCheckBox jCheckBoxImageFactory = new JCheckBox();
	private JCheckBox jCheckBoxArea = new JCheckBox();
	private JCheckBox jCheckBoxPointClasses = new JCheckBox();
	private JCheckBox jCheckBoxObjectClasses = new JCheckBox();
	private JCheckBox jCheckBoxMarkersClasses = new JCheckBox();
	private JCheckBox jCheckBoxPreferences = new JCheckBox();

	public ProjetPropsFromAnotherOneView(ProjetPropsData projetPropsData) {
		// The final true makes the dialog modal over the application's main window, so showing it
		// blocks input to that window until it is disposed.
		super(JMVisionWin.getInstance(), "New Project from another Project", true);

		// Replacing null here lets createNewProject call setReadObjects and setMainImage without a
		// null check.
		this.projetPropsData = projetPropsData == null ? new ProjetPropsData() : projetPropsData;

		init();
		// pack runs after init so the dialog is sized from the preferred sizes of the components
		// init added.
		pack();
	}

	private void init() {

		panel1.setLayout(borderLayout1);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jPanelComponentAction.setLayout(gridBagLayout2);
		jButtonCancel.setText("Cancel");
		jButtonCancel.setFont(FontTools.getSmallFont());
		jButtonCancel.addActionListener(e -> cancel());

		jButtonOk.setFont(FontTools.getSmallFont());
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> createNewProject());
		jPanelMainImage.setLayout(gridBagLayout1);
		jLabelPath.setText("File path :");
		jLabelPath.setFont(FontTools.getSmallFont());
		jPanelMainImage.setBorder(titledBorder1);
		jButtonBrowse.setText(" ... ");
		jButtonBrowse.addActionListener(e -> browseImgFile());
		// The 270-pixel minimum and preferred widths keep the path field wide even when it is
		// empty, because GridBagLayout falls back to minimum sizes when space is short.
		jTextFieldImagePath.setMinimumSize(new Dimension(270, 20));
		jTextFieldImagePath.setPreferredSize(new Dimension(270, 20));
		jPanelCalib.setBorder(new TitledBorder("Importing Project Data"));
		jPanelCalib.setLayout(gridBagLayout3);
		jTextFieldProject.setMinimumSize(new Dimension(270, 20));
		jTextFieldProject.setPreferredSize(new Dimension(270, 20));
		jLabelCalib.setFont(FontTools.getSmallFont());
		jLabelCalib.setText("File path :");
		jButtonBrowseCalib.setText(" ... ");
		jButtonBrowseCalib.addActionListener(e -> browseProjectFile());
		// Every import checkbox starts selected, so by default createNewProject keeps every slot
		// it can carry over.
		jCheckBoxGDescription.setSelected(true);
		jCheckBoxGDescription.setText(Tools.G_DESCRIPTION.getTitle());
		jCheckBoxCalib.setSelected(true);
		jCheckBoxCalib.setText(Tools.CALIBRATION.getTitle());
		jCheckBoxBackground.setSelected(true);
		jCheckBoxBackground.setText(Tools.BACKGROUND.getTitle());
		jCheckBoxImageFactory.setSelected(true);
		jCheckBoxImageFactory.setText(Tools.IMAGEFACTORY.getTitle());

		jCheckBoxArea.setSelected(true);
		jCheckBoxArea.setText("Area list");
		jCheckBoxObjectClasses.setSelected(true);
		jCheckBoxObjectClasses.setText("Object Extraction classes");
		jCheckBoxPointClasses.setSelected(true);
		jCheckBoxPointClasses.setText("Point Counting classes");
		jCheckBoxMarkersClasses.setSelected(true);
		jCheckBoxMarkersClasses.setText("Markers classes");
		jCheckBoxPreferences.setSelected(true);
		jCheckBoxPreferences.setText("Project Preferences");

		// Cancel sits in column 1 and OK in column 0 of the same row. OK gets all the horizontal
		// weight and an EAST anchor, so the extra width goes to its cell and the two buttons sit
		// together at the right.
		jPanelComponentAction.add(jButtonCancel,
				new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 25),
						0, 0));
		panel1.add(jPanelComponentAction, BorderLayout.SOUTH);
		getContentPane().add(panel1, BorderLayout.CENTER);
		jPanelComponentAction.add(jButtonOk, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(30, 25, 10, 25), 0, 0));
		panel1.add(jPanelMainImage, BorderLayout.NORTH);
		panel1.add(jPanelCalib, BorderLayout.CENTER);
		jPanelMainImage.add(jLabelPath, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		jPanelMainImage.add(jTextFieldImagePath, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 2, 5, 0), 0, 0));
		jPanelMainImage.add(jButtonBrowse, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		jPanelCalib.add(jLabelCalib, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0),
				0, 0));
		// The left checkboxes span grid columns 0 and 1, and the right ones sit in column 2. This
		// lines them up under the label and the path field, which spans columns 1 and 2, with the
		// browse button in column 3.
		jPanelCalib.add(jCheckBoxGDescription,
				new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanelCalib.add(jCheckBoxCalib,
				new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelCalib.add(jCheckBoxBackground,
				new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelCalib.add(jCheckBoxImageFactory,
				new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		jPanelCalib.add(jButtonBrowseCalib, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));
		jPanelCalib.add(jTextFieldProject, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 2, 0, 0), 0, 0));
		jPanelCalib.add(jCheckBoxObjectClasses,
				new GridBagConstraints(2, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		jPanelCalib.add(jCheckBoxArea, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0),
				0, 0));
		jPanelCalib.add(jCheckBoxPointClasses,
				new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		jPanelCalib.add(jCheckBoxMarkersClasses,
				new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		jPanelCalib.add(jCheckBoxPreferences,
				new GridBagConstraints(0, 5, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));

	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// super runs first so the dialog's own close handling happens before cancel.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
	}

	public void cancel() {
		dispose();
	}

	public void createNewProject() {

		// getImage returns null when the file cannot be read. The method then returns silently and
		// the dialog stays open.
		PlanarImage img = getImage(jTextFieldImagePath.getText());
		if (img == null)
			return;
		// The returned array is indexed by ProjectFile positions. A null or empty array aborts
		// silently and leaves the dialog open.
		Object[] obj = ProjectImageEditor.getImageFromProject(jTextFieldProject.getText());

		if (obj == null || obj.length < 1)
			return;

		// Every edit below is made on the array read back through getReadObjects, and that array
		// is stored again near the end of the method.
		projetPropsData.setReadObjects(obj);
		Object[] newObj = projetPropsData.getReadObjects();
		// The copied project is stamped with the running application's version rather than the
		// version of the file it came from.
		newObj[ProjectFile.VERSION.getPosition()] = JMVisionApp.APP_VERSION.toString();

		// Each cleared checkbox nulls its slot, so the new project carries no data of that kind.
		if (!jCheckBoxGDescription.isSelected())
			newObj[ProjectFile.GDESCRIPTION_LIST.getPosition()] = null;

		if (!jCheckBoxCalib.isSelected())
			newObj[ProjectFile.CALIBRATION.getPosition()] = null;

		if (!jCheckBoxBackground.isSelected())
			newObj[ProjectFile.MATRIX_LIST.getPosition()] = null;

		if (!jCheckBoxArea.isSelected())
			newObj[ProjectFile.ZONE_LIST.getPosition()] = null;
		else {
			@SuppressWarnings("unchecked")
			List<Zone> list = (List<Zone>) ProjectFile.getObject(newObj, ProjectFile.ZONE_LIST, List.class);
			if (list != null) {
				Rectangle mainBound = img.getBounds();
				boolean outlimit = false;
				// Drop the areas that do not fit inside the new main image
				for (int i = list.size() - 1; i >= 0; --i) {
					Zone z = list.get(i);
					// Type-3 zones are tested by the bounds of their created graphic, and every
					// other zone by its own rectangle. contains needs the whole rectangle inside
					// the image. In a 1000x800 image at the origin, a zone at x=900 with width 200
					// reaches 1100 and is dropped.
					Rectangle bound = z.getType() == 3 ? z.createGraphic().getBounds() : z;
					if (!mainBound.contains(bound)) {
						list.remove(i);
						outlimit = true;
					}
				}
				// One message is shown after the loop, however many areas were removed.
				if (outlimit)
					JOptionPane.showMessageDialog(this, "Areas with a region outside the image cannot be imported", "Importing Area",
							JOptionPane.ERROR_MESSAGE);
			}
		}

		if (!jCheckBoxObjectClasses.isSelected())
			newObj[ProjectFile.OBJECT_EXTRACTION_CLASSES_LIST.getPosition()] = null;

		if (!jCheckBoxPointClasses.isSelected())
			newObj[ProjectFile.POINT_COUNTING_CLASSES_LIST.getPosition()] = null;


		if (!jCheckBoxPreferences.isSelected())
			newObj[ProjectFile.PROJECT_PREFERENCES.getPosition()] = null;
		else {
			// When preferences are kept, their slot is overwritten with the settings of the first
			// layer in the LAYERS slot. This read has to happen before LAYERS is cleared further
			// down.
			@SuppressWarnings("unchecked")
			List<Layer> layers = (List<Layer>) ProjectFile.getObject(newObj, ProjectFile.LAYERS, List.class);
			if (layers != null)
				newObj[ProjectFile.PROJECT_PREFERENCES.getPosition()] = layers.get(0).getSettingsData();
		}

		
		if (!jCheckBoxMarkersClasses.isSelected())
			newObj[ProjectFile.MARKER_CLASSES_LIST.getPosition()] = null;

		ProjetPropsData project = null;

		// If the image factory is not imported, the new image becomes the main image of the
		// dialog's own data. Otherwise the project stored in IMAGE_LIST takes the edited array and
		// the new main image, and its virtual sources are remapped from the old main image to the
		// new one. Each added image then has its source file name replaced by an empty File, and
		// that project becomes the dialog's data.
		if (!jCheckBoxImageFactory.isSelected()) {
			newObj[ProjectFile.IMAGE_LIST.getPosition()] = null;
			projetPropsData.setMainImage(img);
		} else {
			project = (ProjetPropsData) newObj[ProjectFile.IMAGE_LIST.getPosition()];
			if (project != null) {
				project.setReadObjects(newObj);
				PlanarImage oldImage = project.getMainImage().getImage();
				project.setMainImage(img);
				project.updateVirtualSources(oldImage, project.getMainImage().getImage());

				List<ImageData> addimages = project.getAddImage();
				for (ImageData data : addimages)
					ImageManager.replaceFileNameOfSource(data.getImage(), new File(""));
				projetPropsData = project;
			}
		}
		// Layers, grid and profiles are cleared whatever the checkboxes say.
		newObj[ProjectFile.LAYERS.getPosition()] = null;
		newObj[ProjectFile.GRID.getPosition()] = null;
		newObj[ProjectFile.PROFILE_LIST.getPosition()] = null;
		
		
		// The edited array is written to whichever data object the field now holds, which may be
		// the project taken from IMAGE_LIST.
		projetPropsData.setReadObjects(newObj);

		// A frame opens only when reloadToOptimize returns true. The path is cleared so the new
		// project is not tied to the source project's file, and the frame's matrix lists are
		// refreshed before the images are recalculated.
		if (projetPropsData.reloadToOptimize()) {
			projetPropsData.setPath(null);
			ImageFrame frame = ImageFiler.createImageFrame(projetPropsData);
			frame.updateAllMatrixList();
			projetPropsData.recalculateAllImageWithTileFramework();
		}

		// The dialog closes whether or not a frame was opened.
		cancel();

	}

	/**
	 * Creates an empty image the width and height of bound, filled with the single byte value
	 * 0xFF, then tiles it.
	 */
	public static PlanarImage createWhiteImage(Rectangle bound) {
		PlanarImage blackimg = ImageFiler.getEmptyImage(new Byte[] { (byte) 0xFF }, (float) bound.getWidth(), (float) bound.getHeight());
		return ImageFiler.tileImage(blackimg);
	}


	public void browseImgFile() {
		// The chooser opens at the project path field's text, or at the last recent file when that
		// field is empty.
		String directory = jTextFieldProject.getText().equalsIgnoreCase("") ? IniProps.getLastRecentFile() : jTextFieldProject.getText();
		JFileChooser fileChooser = new JFileChooser(directory);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		FileFormatFilter.setImageDecodeFilters(fileChooser);
		File file = null;
		// The field changes only when the user approves a non-null file. Cancelling the chooser
		// leaves the previous path in place.
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && (file = fileChooser.getSelectedFile()) != null) {
			jTextFieldImagePath.setText(file.getPath());
		}
	}

	public PlanarImage getImage(String path) {

		PlanarImage image = null;
		image = ImageFiler.getImage(path);
		if (image == null)
			return null;

		// Images that need tiling go through the main window's image filer, which also receives
		// the path. Any other image is retiled unless its tiles are already 512 by 512. A
		// 256x256-tiled image is retiled, while a 512x512-tiled one is returned as is.
		if (ImageFiler.checkIfImageNeedsToBeTiled(image))
			image = JMVisionWin.getInstance().getImageFiler().optimizeImage(image, path);
		else if (image.getTileWidth() != 512 || image.getTileHeight() != 512)
			image = ImageFiler.tileImage(image);
		return image;
	}

	public void browseProjectFile() {
		// Reopens the chooser at the current project path, or at the last recent file when the
		// field is empty. Only project filters are installed.
		String directory = jTextFieldProject.getText().equalsIgnoreCase("") ? IniProps.getLastRecentFile() : jTextFieldProject.getText();
		JFileChooser fileChooser = new JFileChooser(directory);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		FileFormatFilter.setProjectFilters(fileChooser, false);
		File file = null;
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && (file = fileChooser.getSelectedFile()) != null) {
			jTextFieldProject.setText(file.getPath());
		}
	}

	/**
	 * Read this after the dialog closes. It may return the project taken from IMAGE_LIST rather
	 * than the object passed to the constructor.
	 */
	public ProjetPropsData getProjetPropsData() {
		return projetPropsData;
	}

}
