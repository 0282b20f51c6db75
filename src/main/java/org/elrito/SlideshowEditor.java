/*
 * Lets the user pick the slideshow images from a list and choose the cross-fade option. The
 * constructor takes the candidate images once, builds the widgets, selects the rows already in the
 * frame's SlideShowData and packs the dialog. OK replaces the contents of that data's image list
 * and sets its transition flag. Cancel and the window's close box dispose the dialog without
 * touching the data.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.elrito.data.SlideShowData;
import org.elrito.img.data.ImageData;
import org.elrito.tools.FontTools;

/**
 * Modal dialog of the "Image selection" button (slider mode): chooses which of the project's
 * images the slider goes through, and whether it cross-fades between them. OK writes the choice
 * into the frame's SlideShowData; the frame rebuilds the slider after the dialog closes.
 */
public class SlideshowEditor extends JDialog {

	private ImageFrame imageFrame;

	/** the project's images except the current operation, in the project's order */
	private ImageData[] candidates;

	private JPanel panel1 = new JPanel();

	private JPanel jPanelImages = new JPanel();

	private JPanel jPanelComponentAction = new JPanel();

	private TitledBorder titledBorder1 = new TitledBorder("Images of the Slideshow");

	private JLabel jLabel1 = new JLabel();

	private JList<ImageData> jListImages = new JList<>();

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JCheckBox jCheckBoxTransition = new JCheckBox();

	private JButton jButtonOK = new JButton();

	private JButton jButtonCancel = new JButton();

	public SlideshowEditor(ImageFrame imageFrame) {
		// The last argument makes the dialog modal, so a caller's setVisible(true) returns only
		// once dispose() runs.
		super(JMVisionWin.getInstance(), "Slideshow Editor", true);
		this.imageFrame = imageFrame;
		// List row i shows candidates[i], so iniSelection can select a row by its index in this
		// array.
		candidates = imageFrame.getProjetPropsData().getAllImageDataExceptCurrentOperation();
		try {
			// jbInit must fill the list before iniSelection selects rows by index, and pack comes
			// last so the size fits the filled widgets. An exception is only printed, which can
			// leave the dialog partly built.
			jbInit();
			iniSelection();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		panel1.setLayout(new BorderLayout());
		panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		jPanelImages.setLayout(new GridBagLayout());
		jPanelImages.setBorder(titledBorder1);
		jLabel1.setText("Select the images to show (Ctrl + click for several) :");
		jLabel1.setFont(FontTools.getSmallFont());
		jListImages.setListData(candidates);
		jListImages.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The renderer is an inner class of the image manager, so it is created through that
		// manager instance.
		jListImages.setCellRenderer(imageFrame.getImageManager().new ComboBoxRenderer());
		// An empty slideshow would leave the slider without any position.
		jListImages.addListSelectionListener(e -> jButtonOK.setEnabled(!jListImages.isSelectionEmpty()));
		// This preferred size, 260 by 160, sets how large pack makes the list area.
		jScrollPane1.setPreferredSize(new Dimension(260, 160));
		jScrollPane1.setViewportView(jListImages);
		jCheckBoxTransition.setText("Cross-fade between successive images");
		jCheckBoxTransition.setFont(FontTools.getSmallFont());

		jButtonOK.setText("OK");
		jButtonOK.setFont(FontTools.getSmallFont());
		jButtonOK.addActionListener(e -> apply());
		jButtonCancel.setText("Cancel");
		jButtonCancel.setFont(FontTools.getSmallFont());
		// Cancel only disposes, so the slideshow data stays as it was.
		jButtonCancel.addActionListener(e -> dispose());

		jPanelImages.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		jPanelImages.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanelImages.add(jCheckBoxTransition, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		jPanelComponentAction.setLayout(new GridBagLayout());
		jPanelComponentAction.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 25, 10, 25), 0, 0));
		jPanelComponentAction.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 10, 5), 0, 0));
		panel1.add(jPanelImages, BorderLayout.CENTER);
		panel1.add(jPanelComponentAction, BorderLayout.SOUTH);
		this.getContentPane().add(panel1, BorderLayout.CENTER);
	}

	/** selects the images the slideshow holds now */
	private void iniSelection() {
		SlideShowData data = imageFrame.getSlideShowData();
		List<ImageData> images = data.getImages();
		for (int i = 0; i < candidates.length; i++) {
			// Slideshow images that are not candidates get no row, so OK drops them from the
			// slideshow.
			if (images.contains(candidates[i])) {
				// addSelectionInterval adds one row and keeps the rows already selected.
				jListImages.addSelectionInterval(i, i);
			}
		}
		// The selection listener fires only when the selection changes. If no candidate matches,
		// it never fires, so OK must be disabled here.
		jButtonOK.setEnabled(!jListImages.isSelectionEmpty());
		jCheckBoxTransition.setSelected(data.isTransition());
	}

	/** writes the selected images (in the project's order) and the transition into the slideshow */
	private void apply() {
		SlideShowData data = imageFrame.getSlideShowData();
		List<ImageData> images = data.getImages();
		// The list held by SlideShowData is cleared and refilled in place, not replaced.
		images.clear();
		// getSelectedValuesList returns rows in ascending index order, which is the order of
		// candidates, whatever order the user clicked them in.
		images.addAll(jListImages.getSelectedValuesList());
		data.setTransition(jCheckBoxTransition.isSelected());
		// The project is marked changed even when the new selection equals the old one.
		imageFrame.setProjectHasChanged();
		dispose();
	}
}
