package org.elrito.tools;

/**
 * Thread of a long job (computing, saving). Subclasses put the work in doProcessing(). While it
 * runs, the job's message and progress (getStatusBar()) are shown in the status bar of the main
 * window. A job built stoppable also shows a Stop button; the work polls checkStoppedThread() and
 * ends early, keeping no partial result, once the user asked to stop.
 */
public abstract class JmvThread extends Thread {

	private final JmvThreadProgress progress;
	private final boolean stoppable;
	/**
	 * volatile: written on the Swing thread by the Stop button and read on the job's thread.
	 */
	private volatile boolean stopRequested = false;

	/**
	 * @param message text shown in the status bar while the job runs
	 * @param showProgress whether a progress bar is shown next to the message
	 * @param stoppable whether the user can ask the job to stop
	 */
	public JmvThread(String message, boolean showProgress, boolean stoppable) {
		this.stoppable = stoppable;
		this.progress = new JmvThreadProgress(this, message, showProgress, stoppable);
	}

	/**
	 * The work of the job, run on this thread.
	 */
	public abstract void doProcessing();

	/**
	 * Shows the progress in the status bar, does the work, then takes the progress away.
	 */
	@Override
	public void run() {
		// This only queues the showing; the widget appears later, on the Swing thread.
		progress.showInStatusBar();
		try {
			doProcessing();
		} finally {
			// In finally, so the widget leaves the status bar even when doProcessing throws.
			progress.removeFromStatusBar();
		}
	}

	/**
	 * @return the progress widget of this job
	 */
	public JmvThreadProgress getStatusBar() {
		return progress;
	}

	/**
	 * @return true once the user asked a stoppable job to stop; always false for a job that cannot
	 *         be stopped
	 */
	public boolean checkStoppedThread() {
		return stoppable && stopRequested;
	}

	/**
	 * Changes the text shown in the status bar.
	 */
	public void setMessage(String message) {
		progress.setMessage(message);
	}

	/** Called by the Stop button of the progress widget. */
	void requestStop() {
		stopRequested = true;
	}
}
