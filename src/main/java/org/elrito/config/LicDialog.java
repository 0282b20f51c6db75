package org.elrito.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.elrito.ui.GuiExecutor;

/**
 * The licence agreement shown on the first run, before any setting is written. Only the Accept
 * button accepts; Decline, the default button, and closing the window refuse.
 */
public class LicDialog extends JDialog {

	/** The licence text shipped with the program. */
	private static final String LICENSE_RESOURCE = "/license.txt";

	/**
	 * Set only by the Accept button; read once the modal dialog has closed.
	 */
	private boolean accepted = false;

	private LicDialog(String licence) {
		// No owner: the dialog comes before the main window exists.
		super((Frame) null, "Licence Agreement", true);
		// Closing the window disposes it, which ends the modal wait in accept with accepted still
		// false.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTextArea text = new JTextArea(licence, 24, 70);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		// Caret at the start, so the scroll pane opens at the top of the text.
		text.setCaretPosition(0);
		text.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		JButton jButtonAccept = new JButton("Accept");
		jButtonAccept.addActionListener(e -> {
			accepted = true;
			dispose();
		});
		JButton jButtonDecline = new JButton("Decline");
		jButtonDecline.addActionListener(e -> dispose());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jButtonAccept);
		buttons.add(jButtonDecline);
		// Enter presses Decline, so a stray key press never accepts.
		getRootPane().setDefaultButton(jButtonDecline);

		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Shows the licence and waits for the answer. Returns true only when Accept was pressed; with
	 * no display, or when the licence text cannot be read, the answer is no.
	 */
	public static boolean accept() {
		if (GraphicsEnvironment.isHeadless()) {
			return false;
		}
		String licence = readLicence();
		if (licence == null) {
			return false;
		}
		// An array, so the lambda run on the GUI thread can hand the answer back to this thread.
		boolean[] answer = {false};
		GuiExecutor.instance().invokeAndWait(() -> {
			LicDialog dialog = new LicDialog(licence);
			// Modal: returns once the dialog is disposed.
			dialog.setVisible(true);
			answer[0] = dialog.accepted;
		});
		return answer[0];
	}

	private static String readLicence() {
		try (InputStream in = LicDialog.class.getResourceAsStream(LICENSE_RESOURCE)) {
			// A missing resource gives a null stream and counts as unreadable, like a read error.
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
