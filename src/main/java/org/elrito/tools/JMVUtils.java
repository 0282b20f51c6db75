package org.elrito.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.EditorKit;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.media.jai.PlanarImage;

import org.elrito.ui.TableHaederRenderer;

import com.infragistics.ui.jfcx.JPVButton;

/**
 * Static helpers shared by the windows and the image operations: component sizes, showing windows,
 * number fields, colour buttons, table headers, text styles, tiles and help pages.
 */
public final class JMVUtils {

	/** Back colour of the previous/next arrow buttons of the project window. */
	public static final Color lightGray = new Color(220, 220, 220);

	/** Folder of the class path holding the help pages. */
	private static final String HELP_FOLDER = "/help/";

	private JMVUtils() {
	}

	/*************************************************************************
	 * Component sizes
	 *************************************************************************/

	/**
	 * Sets the preferred width and keeps the preferred height the component already has.
	 */
	public static void setPreferredWidth(JComponent component, int width) {
		Dimension dim = component.getPreferredSize();
		// Once set, the preferred size no longer follows the content: a later change of text or
		// font keeps this width and this height.
		component.setPreferredSize(new Dimension(width, dim.height));
	}

	/** Size of a button holding a 24-pixel icon. */
	public static Dimension getBigIconButtonSize() {
		// 32 is a 24-pixel icon plus 4 pixels on each side.
		return new Dimension(32, 32);
	}

	/** Size of a toggle button holding a 24-pixel icon. */
	public static Dimension getBigIconToogleButtonSize() {
		return new Dimension(32, 32);
	}

	/** Size of a button holding a 16-pixel icon. */
	public static Dimension getSmallIconButtonSize() {
		// 22 is a 16-pixel icon plus 3 pixels on each side.
		return new Dimension(22, 22);
	}

	/*************************************************************************
	 * Windows
	 *************************************************************************/

	/**
	 * Centres the window on the screen and shows it. A modal dialog blocks until it closes.
	 */
	public static void showCenterScreen(Window win) {
		// Centred before it is shown, so the window never appears first at its old place.
		WinUtil.centerOnScreen(win);
		win.setVisible(true);
	}

	/**
	 * Releases the memory of closed projects and written images.
	 */
	public static void putOutTheGarbage() {
		// System.gc is only a request; the JVM may run no collection.
		System.gc();
	}

	/*************************************************************************
	 * Spinners and formatted fields
	 *************************************************************************/

	/**
	 * Installs an integer number model: the spinner's value is an Integer.
	 */
	public static void setNumberModel(JSpinner spinner, int value, int min, int max, int step) {
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max.
		spinner.setModel(new SpinnerNumberModel(value, min, max, step));
	}

	/**
	 * Enter commits a valid text (the "value" listeners are then told) and beeps on an invalid one,
	 * which stays in the field to be corrected. Leaving the field commits or reverts the text.
	 */
	public static void addCheckAction(final JFormattedTextField field) {
		field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Binding Enter in the field's own input map takes the place of the default Enter
		// handling, so an invalid text never reaches the action listeners.
		field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		field.getActionMap().put("check", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (field.isEditValid()) {
					try {
						field.commitEdit();
						// The event is posted after the commit, so the listeners read the new
						// value.
						field.postActionEvent();
					} catch (ParseException ex) {
						// The text passed isEditValid but the formatter refused it on commit; the
						// user hears the same beep as for an invalid text.
						Toolkit.getDefaultToolkit().beep();
					}
				} else {
					Toolkit.getDefaultToolkit().beep();
					// Selecting the text lets the user type over it at once.
					field.selectAll();
				}
			}
		});
	}

	/**
	 * The value of the field after committing a valid text; a field that holds no number throws.
	 */
	public static Number getFormattedValue(JFormattedTextField field) {
		// An invalid text is not committed, so the last valid value is returned.
		if (field.isEditValid()) {
			try {
				field.commitEdit();
			} catch (ParseException e) {
				// the last committed value is kept
			}
		}
		return (Number) field.getValue();
	}

	/*************************************************************************
	 * Colour buttons
	 *************************************************************************/

	/**
	 * Makes the button a colour swatch: its face shows the back colour, no text.
	 */
	public static void formatColoredJPVButton(JPVButton button) {
		button.setText("");
		button.setLAF(false);
		button.setThreeButtonStates(true);
		button.setFocusRect(false);
		button.setPreferredSize(new Dimension(40, 20));
	}

	/**
	 * Opens a colour chooser on the button's colour; the chosen colour becomes the new back colour,
	 * a cancel leaves it.
	 */
	public static void jButtonColorClickAction(JPVButton button) {
		Color color = JColorChooser.showDialog(button, "Choose a color", button.getBackColor());
		// showDialog gives null when the chooser is cancelled or closed.
		if (color != null) {
			button.setBackColor(color);
		}
	}

	/** RGB text of a colour for a summary. */
	public static String getValueRGBasText(Color color) {
		// For example "R=255 G=128 B=0".
		return "R=" + color.getRed() + " G=" + color.getGreen() + " B=" + color.getBlue();
	}

	/** RGB text of a colour for a table cell whose header already says RGB. */
	public static String getValueRGBasText2(Color color) {
		// For example "255, 128, 0".
		return color.getRed() + ", " + color.getGreen() + ", " + color.getBlue();
	}

	/*************************************************************************
	 * Tables
	 *************************************************************************/

	/**
	 * Puts a header renderer with the given SwingConstants alignment on every column.
	 */
	public static void formatTableHeaders(JTable table, int hAlign) {
		// One renderer shared by all columns: a later change to it shows on every header.
		TableHaederRenderer renderer = new TableHaederRenderer();
		renderer.setHorizontalAlignment(hAlign);
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			// The renderer is set per column, so a column added later gets the table's default
			// header.
			columns.getColumn(i).setHeaderRenderer(renderer);
		}
	}

	/**
	 * The same, and gives every column the preferred width colWidth.
	 */
	public static void formatTableHeaders(JTable table, int hAlign, int colWidth) {
		formatTableHeaders(table, hAlign);
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			// Only a preferred width: the table's auto-resize mode may still stretch or shrink the
			// column.
			column.setPreferredWidth(colWidth);
		}
	}

	/** All column names, in model order. */
	public static String[] getColumnNames(TableModel model) {
		// A model with no columns gives an empty array.
		String[] names = new String[model.getColumnCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = model.getColumnName(i);
		}
		return names;
	}

	/*************************************************************************
	 * Text
	 *************************************************************************/

	/**
	 * Adds the styles "regular", "bold" and "title" to the document.
	 */
	public static void addStylesToDocument(StyledDocument doc) {
		// Attributes not set below come from the default style.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style regular = doc.addStyle("regular", def);
		StyleConstants.setFontFamily(regular, "SansSerif");
		StyleConstants.setFontSize(regular, 12);
		// "bold" and "title" inherit the family and size of "regular"; "title" overrides the size
		// with 14.
		Style bold = doc.addStyle("bold", regular);
		StyleConstants.setBold(bold, true);
		Style title = doc.addStyle("title", regular);
		StyleConstants.setBold(title, true);
		StyleConstants.setFontSize(title, 14);
	}

	/**
	 * An HTML kit for the pane; the HTML text is drawn in the pane's own font.
	 */
	public static EditorKit buildHTMLEditorKit(JTextPane pane) {
		// Without this property, HTML text is drawn in the kit's own CSS font, not the pane's
		// font.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		return new HTMLEditorKit();
	}

	/*************************************************************************
	 * Tiles and geometry
	 *************************************************************************/

	/**
	 * Number of image tiles that the area intersects; a null area stands for the whole image.
	 */
	public static int getNumberOfInvolvedTiles(PlanarImage img, Rectangle area) {
		int count = 0;
		// Tile indices start at getMinTileX/Y, which need not be 0, so both loops run from min to
		// max inclusive.
		for (int ty = img.getMinTileY(); ty <= img.getMaxTileY(); ty++) {
			for (int tx = img.getMinTileX(); tx <= img.getMaxTileX(); tx++) {
				// intersects is false for an empty area or for one that only touches a tile's
				// edge, so such tiles are not counted.
				if (area == null || area.intersects(img.getTileRect(tx, ty))) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Number of tile columns that the area spans; a null area stands for the whole image.
	 */
	public static int getNumberOfInvolvedTilesOnXaxis(PlanarImage img, Rectangle area) {
		int count = 0;
		for (int tx = img.getMinTileX(); tx <= img.getMaxTileX(); tx++) {
			// All tiles of one column share its x range, so the first tile row is enough to test
			// each column.
			Rectangle column = img.getTileRect(tx, img.getMinTileY());
			// Only x ranges are compared: with 512-wide tiles, an area at x=500 and 20 wide spans
			// columns 0 and 1 and gives 2.
			if (area == null || (area.x < column.x + column.width && column.x < area.x + area.width)) {
				count++;
			}
		}
		return count;
	}

	/** The longest side of the rectangle. */
	public static int getMaxLength(Rectangle r) {
		return Math.max(r.width, r.height);
	}

	/*************************************************************************
	 * Help
	 *************************************************************************/

	/**
	 * A button that opens the help page (a path under the help folder, with an optional #anchor) in
	 * a help window over the owner. withText: a "Help" button for a dialog; otherwise a small "?"
	 * button for a tool bar.
	 */
	public static JButton createHelpButton(final String helpPage, boolean withText, final Component owner) {
		JButton button = new JButton();
		button.setToolTipText("Help");
		if (withText) {
			button.setText("Help");
		} else {
			button.setText("?");
			// No margin: the look and feel's text margins leave no room for "?" in an icon-sized button.
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setPreferredSize(getBigIconButtonSize());
		}
		// The page is looked up when the button is pressed, so a missing page is reported then,
		// not when the button is made.
		button.addActionListener(e -> showHelpPage(helpPage, owner));
		return button;
	}

	private static void showHelpPage(String helpPage, Component owner) {
		// "page.html#part" loads page.html and scrolls to "part"; a page with no '#' is loaded
		// whole.
		int anchor = helpPage.indexOf('#');
		String file = anchor < 0 ? helpPage : helpPage.substring(0, anchor);
		// Only the file part is looked up on the class path; getResource gives null when there is
		// no such resource.
		URL url = JMVUtils.class.getResource(HELP_FOLDER + file);
		if (url == null) {
			JOptionPane.showMessageDialog(owner, "The help page " + file + " is missing.", "Help",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		try {
			// The anchor of the URL makes the pane scroll to that part of the page.
			pane.setPage(anchor < 0 ? url : new URL(url, helpPage.substring(anchor)));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(owner, "The help page " + file + " can not be read.", "Help",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The owner may be a window or a component inside one; for a component in no window the
		// parent is null and the dialog has no owner.
		Window parent = owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		// Modeless, so the owner stays usable while the help is open.
		JDialog dialog = new JDialog(parent, "Help", Dialog.ModalityType.MODELESS);
		// Each help window is disposed on close, freeing its resources.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(new JScrollPane(pane));
		dialog.setSize(600, 450);
		// Centred on the screen, not over the owner.
		showCenterScreen(dialog);
	}
}
