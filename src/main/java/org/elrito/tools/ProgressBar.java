package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Small non-modal window with a message and a moving progress bar, shown while a task that gives
 * no progress (saving a project, computing a background) runs. The caller disposes it when the
 * task is over.
 */
public class ProgressBar extends JDialog {

	private final JLabel jLabelMessage = new JLabel(" ");
	private final JProgressBar jProgressBar;

	public ProgressBar(int min, int max) {
		// The cast picks the Dialog-owner constructor; a bare null would match several
		// constructors. With no owner the window stands alone.
		super((Dialog) null, "Progress", false);
		jProgressBar = new JProgressBar(min, max);
		// Indeterminate, so min and max show no value.
		jProgressBar.setIndeterminate(true);
		// Closing the window does nothing; only the caller's dispose ends it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.add(jLabelMessage, BorderLayout.NORTH);
		panel.add(jProgressBar, BorderLayout.CENTER);
		getContentPane().add(panel);
		pack();
	}

	/**
	 * Shows the message. The window is painted at once, since the caller usually keeps the Swing
	 * thread busy with its task right after.
	 */
	public void updateProgressBar(String message) {
		jLabelMessage.setText(message);
		// Packed again, so a longer message is not cut.
		pack();
		if (isShowing()) {
			// A repaint request would wait for the Swing thread that the caller keeps busy.
			getRootPane().paintImmediately(getRootPane().getBounds());
		}
	}
}
