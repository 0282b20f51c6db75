package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress of one long job (JmvThread): its message, a progress bar and, when the job can be
 * stopped, a Stop button. While the job runs the widget sits in the status bar of the main window,
 * which registers its panel with setStatusBarPanel. The job calls the setters from its own thread;
 * they take effect on the Swing thread.
 */
public class JmvThreadProgress extends JPanel {

	/** Panel of the main window's status bar that holds the widgets of the running jobs. */
	private static Container statusBarPanel;

	private final JLabel jLabelMessage = new JLabel();
	/**
	 * Range 0..100, so setProgress takes a percentage.
	 */
	private final JProgressBar jProgressBar = new JProgressBar(0, 100);
	private final JButton jButtonStop = new JButton("Stop");

	/**
	 * @param job the job shown
	 * @param message text shown while the job runs
	 * @param showProgress whether the progress bar is shown next to the message
	 * @param stoppable whether a Stop button asks the job to stop
	 */
	JmvThreadProgress(JmvThread job, String message, boolean showProgress, boolean stoppable) {
		super(new BorderLayout(5, 0));
		jLabelMessage.setText(message);
		jLabelMessage.setFont(FontTools.getSmallFont());
		jProgressBar.setStringPainted(true);
		// Width fixed at 150; the height stays the bar's own preferred height.
		jProgressBar.setPreferredSize(new Dimension(150, jProgressBar.getPreferredSize().height));
		jProgressBar.setVisible(showProgress);
		jButtonStop.setFont(FontTools.getSmallFont());
		jButtonStop.setVisible(stoppable);
		jButtonStop.addActionListener(e -> {
			// The stop is only requested; the job ends when it next polls checkStoppedThread().
			job.requestStop();
			// Disabled after one press: the request cannot be taken back, and a second press would
			// do nothing.
			jButtonStop.setEnabled(false);
		});
		add(jLabelMessage, BorderLayout.CENTER);
		add(jProgressBar, BorderLayout.EAST);
		add(jButtonStop, BorderLayout.WEST);
	}

	/**
	 * The main window gives here the panel of its status bar where running jobs show their
	 * progress. Without it, jobs run without showing anything.
	 */
	public static void setStatusBarPanel(Container panel) {
		// One status bar for all jobs; a job started before this is set shows nothing.
		statusBarPanel = panel;
	}

	/**
	 * @param percent progress of the job, 0..100
	 */
	public void setProgress(int percent) {
		// Queued on the Swing thread, since the job calls this from its own thread. The bar's
		// model keeps values outside 0..100 at its bounds.
		SwingUtilities.invokeLater(() -> jProgressBar.setValue(percent));
	}

	/**
	 * Changes the text shown while the job runs.
	 */
	public void setMessage(String message) {
		SwingUtilities.invokeLater(() -> jLabelMessage.setText(message));
	}

	/**
	 * Switches the bar to a moving bar without a value (true) or back to the percentage (false).
	 */
	public void setUnknownProgress(boolean unknown) {
		SwingUtilities.invokeLater(() -> {
			jProgressBar.setIndeterminate(unknown);
			// The percentage text is hidden while the bar has no value.
			jProgressBar.setStringPainted(!unknown);
		});
	}

	/** Shows the widget in the status bar. */
	void showInStatusBar() {
		SwingUtilities.invokeLater(() -> {
			// The panel is read when the task runs on the Swing thread, not when the job starts.
			Container panel = statusBarPanel;
			if (panel != null) {
				panel.add(this);
				panel.revalidate();
				panel.repaint();
			}
		});
	}

	/** Takes the widget out of the status bar. */
	void removeFromStatusBar() {
		SwingUtilities.invokeLater(() -> {
			// The parent, not statusBarPanel: the widget leaves the panel it was added to, and
			// nothing happens if it was never shown. This task is queued after the one of
			// showInStatusBar, so even a job that ends at once is added before it is removed.
			Container panel = getParent();
			if (panel != null) {
				panel.remove(this);
				panel.revalidate();
				panel.repaint();
			}
		});
	}
}
