/*
 * Builds projects straight from a 64 x 64 white image, with newProject, and drives their panels by
 * clicking buttons on the event thread. File choosers and message dialogs are answered by
 * ProgramFixture's background helpers, which are always set up before the click that shows them.
 * Their latches are awaited with no wait or a short one, because the modal call has returned by
 * then. The tests cover description pairs kept through a .gdl file, a calibration kept through
 * export, reload and a unit change, the slideshow editor and slider, the help button's text and
 * image removal.
 */
package org.elrito;

import static org.elrito.ProgramFixture.*;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.elrito.graphic.data.LineGraphic;
import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.Unit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project window's description and calibration panels, slideshow editor and image list, used
 * as the window opens them.
 */
@Timeout(120)
class ProjectPanelsTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		// Runs before any test so that the program finds a settings file.
		ProgramFixture.loadSettings();
	}

	@Test
	void descriptionSavedAsGdlAndLoadedBackGivesTheSamePairs(@TempDir Path dir) throws Exception {
		File gdl = dir.resolve("sample.gdl").toFile();
		ImageFrame frame = newProject(0);
		// A new project shows the description tool first.
		GenDescriptionView view = (GenDescriptionView) frame.getCurrentTabPane();
		Object[][] pairs = { { "Sample", "Granite" }, { "Stain", "none" }, { "Magnification", "x20" } };
		onEdt(() -> {
			JTable table = find(view, JTable.class);
			for (int i = 0; i < pairs.length; i++) {
				// Each click appends row i, which type then fills with its name and value.
				assertTrue(click(view, "Add a property"));
				type(table, i, 0, pairs[i][0]);
				type(table, i, 1, pairs[i][1]);
			}
		});
		CountDownLatch chosen = answerFileChooser(gdl);
		onEdt(() -> click(view, "Export"));
		// The export chooser was answered inside onEdt, so the latch is already down.
		assertTrue(chosen.await(0, TimeUnit.SECONDS));
		assertTrue(gdl.length() > 0);

		onEdt(() -> click(view, "Clear"));
		// Clear empties the frame's own description list, not only the table.
		assertTrue(frame.getGDescriptionDataList().isEmpty());

		chosen = answerFileChooser(gdl);
		onEdt(() -> click(view, "Load"));
		assertTrue(chosen.await(0, TimeUnit.SECONDS));
		// createRows turns the loaded list back into name/value rows, in the order they were
		// typed.
		assertArrayEquals(pairs, GenDescriptionView.createRows(frame.getGDescriptionDataList()));
		assertEquals(pairs.length, find(view, JTable.class).getRowCount());
		// The list title becomes the loaded file's name.
		assertEquals("sample.gdl", view.getListTitle());
	}

	@Test
	void calibrationLoadedAfterNoCalibrationKeepsItsRatioWhenTheOutputUnitChanges(@TempDir Path dir) throws Exception {
		File cal = dir.resolve("line.cal").toFile();
		ImageFrame frame = newProject(0);
		CalibrationView view = later(() -> {
			frame.updateJTabDescrMeasure(Tools.CALIBRATION);
			return (CalibrationView) frame.getCurrentTabPane();
		});
		// the known distance (1 of the unit shown) over a line of 50 pixels drawn on the image
		onEdt(() -> {
			// After this mode button, setGraphicLine gives a line from (5,10) to (55,10), 50
			// pixels long.
			assertTrue(click(view, "Enter a distance, then draw a line"));
			view.setGraphicLine(new LineGraphic(1f, Color.red, 5, 10, 55, 10));
		});
		double ratio = frame.getCalibData().getRatioInMeter();
		// One unit over 50 pixels gives a ratio below 1.
		assertTrue(ratio < 1);
		CountDownLatch chosen = answerFileChooser(cal);
		onEdt(() -> click(view, "Export"));
		assertTrue(chosen.await(5, TimeUnit.SECONDS));
		// Switching to no calibration before loading shows that Load restores the ratio.
		onEdt(() -> click(view, "No calibration [pixel]"));

		chosen = answerFileChooser(cal);
		onEdt(() -> click(view, "Load"));
		assertTrue(chosen.await(5, TimeUnit.SECONDS));
		onEdt(() -> {
			// The first component of the view is the mode panel; the combo whose first item is a
			// Unit is the output unit, set here to millimetre.
			JPanel mode = (JPanel) view.getComponent(0);
			for (Component c : mode.getComponents()) {
				if (c instanceof JComboBox && ((JComboBox<?>) c).getItemAt(0) instanceof Unit) {
					((JComboBox<?>) c).setSelectedItem(Unit.MILLIMETER);
				}
			}
			// The ratio in metres stays the same after the unit change, and a label shows the new
			// ratio text.
			assertEquals(ratio, frame.getCalibData().getRatioInMeter());
			assertTrue(Arrays.stream(mode.getComponents()).anyMatch(
					c -> c instanceof JLabel && frame.getCalibData().getCalibRatioText().equals(((JLabel) c).getText())));
		});
	}

	@Test
	void slideshowHoldsTheImagesChosenAndEndsOnTheLastAlone() {
		ImageFrame frame = newProject(2);
		List<ImageData> added = frame.getProjetPropsData().getAddImage();
		onEdt(() -> {
			SlideshowEditor editor = new SlideshowEditor(frame);
			// The candidates are the main image then the two added ones.
			JList<?> list = find(editor, JList.class);
			// Three candidates: the main image and the two added ones.
			assertEquals(3, list.getModel().getSize());
			// Indices 1 and 2 pick the two added images; the check box sets the transition.
			list.setSelectedIndices(new int[] { 1, 2 });
			find(editor, JCheckBox.class).setSelected(true);
			click(editor, "OK");
		});
		assertEquals(added, frame.getSlideShowData().getImages());
		assertTrue(frame.getSlideShowData().isTransition());
		// The slider's last position shows the last image alone.
		onEdt(() -> {
			// The List / Slider button shows a slider in the frame's menu bar.
			click(frame, "List / Slider");
			JSlider slider = find(frame.getJMenuBar(), JSlider.class);
			slider.setValue(slider.getMaximum());
		});
		String last = added.get(1).getName();
		// At the last position both halves of the mix are the last image, 100% and 0%.
		onEdt(() -> assertEquals("Images: 100% of " + last + " and 0% of " + last,
				find(JMVisionWin.getInstance().getStatusBar(), JLabel.class).getText()));
	}

	@Test
	void toolbarHelpButtonShowsItsText() {
		ImageFrame frame = newProject(0);
		onEdt(() -> {
			// Slot 4 of the image tool bar, the fourth part of the window's menu bar.
			JButton help = (JButton) ((Container) frame.getJMenuBar().getComponent(3)).getComponent(4);
			assertEquals("Help", help.getToolTipText());
			Dimension size = help.getPreferredSize();
			Insets in = help.getInsets();
			// The room is the button's preferred size minus its insets.
			Rectangle room = new Rectangle(in.left, in.top, size.width - in.left - in.right,
					size.height - in.top - in.bottom);
			// What the button's painter shows of its text in that room.
			assertEquals("?", SwingUtilities.layoutCompoundLabel(help, help.getFontMetrics(help.getFont()),
					help.getText(), null, help.getVerticalAlignment(), help.getHorizontalAlignment(),
					help.getVerticalTextPosition(), help.getHorizontalTextPosition(), room, new Rectangle(),
					new Rectangle(), 0));
		});
	}

	@Test
	void mainImageCannotBeRemovedButAnAddedOneIs() throws Exception {
		ImageFrame frame = newProject(1);
		ProjetPropsData data = frame.getProjetPropsData();
		// A one-slot array lets the event-thread lambda hand the dialog back.
		ImageLinkManager[] dialog = new ImageLinkManager[1];
		onEdt(() -> {
			dialog[0] = new ImageLinkManager(frame);
			// Row 0 is the main image.
			find(dialog[0], JTable.class).setRowSelectionInterval(0, 0);
		});
		// The project refuses with a message, closed here as the user would.
		CountDownLatch refused = answer(w -> w instanceof JDialog && "Remove Image".equals(((JDialog) w).getTitle()),
				Window::dispose);
		onEdt(() -> click(dialog[0], "Remove"));
		assertTrue(refused.await(0, TimeUnit.SECONDS));
		// The added image is still there after the refusal.
		assertEquals(1, data.getAddImage().size());

		onEdt(() -> {
			JTable table = find(dialog[0], JTable.class);
			assertEquals(2, table.getRowCount());
			// Row 1, the added image, is removed and the table shrinks to one row.
			table.setRowSelectionInterval(1, 1);
			click(dialog[0], "Remove");
			assertEquals(1, table.getRowCount());
		});
		assertTrue(data.getAddImage().isEmpty());
		// The image combo keeps the current operation and the main image only.
		assertEquals(2, frame.getImageManager().getJComboBoxMainImgFrame().getItemCount());
	}

	/** a project on a white image, with added white images of the same size */
	private static ImageFrame newProject(int addedImages) {
		// A one-slot array carries the frame out of the event-thread lambda.
		ImageFrame[] frame = new ImageFrame[1];
		onEdt(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 64, 64)));
			frame[0] = ImageFiler.createImageFrame(data);
			for (int i = 0; i < addedImages; i++) {
				// Each added image is another 64 x 64 white image, the same size as the main one.
				frame[0].getImageManager().addAdditionalImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 64, 64)));
			}
		});
		return frame[0];
	}

	/** types the text into the cell as the user does, through the table's editor */
	private static void type(JTable table, int row, int column, Object text) {
		// editCellAt starts the table's editor, and stopCellEditing commits its text to the model,
		// as pressing Enter would.
		table.editCellAt(row, column);
		((JTextField) table.getEditorComponent()).setText(text.toString());
		table.getCellEditor().stopCellEditing();
	}
}
