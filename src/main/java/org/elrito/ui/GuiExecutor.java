package org.elrito.ui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs tasks on the Swing event thread, directly when the caller is already on it.
 */
public final class GuiExecutor {

	private static final GuiExecutor INSTANCE = new GuiExecutor();

	private GuiExecutor() {
	}

	public static GuiExecutor instance() {
		return INSTANCE;
	}

	/**
	 * Runs the task on the event thread without waiting for it: at once when called from the event
	 * thread, otherwise when the event queue reaches it.
	 */
	public void execute(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			// The task runs before execute returns, so calls made from the event thread are
			// synchronous.
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	/**
	 * Runs the task on the event thread and returns once it has run. An exception of the task is
	 * thrown again in the caller.
	 */
	public void invokeAndWait(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			// SwingUtilities.invokeAndWait throws an Error when called from the event thread,
			// hence the direct run.
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag; this returns although the task may not have run yet.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			// Checked throwables are wrapped, since this method declares none.
			throw new RuntimeException(cause);
		}
	}
}
