package org.elrito;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import org.elrito.config.IniProps;
import org.elrito.ui.GuiExecutor;

/**
 * What the tests that open the program's windows share. They run with their own user.home
 * (pom.xml), so the settings folder is the tests' own.
 */
public final class ProgramFixture {

	private ProgramFixture() {
	}

	/**
	 * Loads the program's settings as at a start after the licence was accepted: the settings
	 * file exists (an empty one at the first test).
	 */
	public static void loadSettings() throws Exception {
		// createNewFile leaves an existing file as it is, so only the first test starts from an
		// empty file.
		File file = new File(JMVisionApp.APP_PATH, IniProps.JMVISION_PROPERTY_FILE);
		file.getParentFile().mkdirs();
		file.createNewFile();
		IniProps.loadProperties(true);
	}

	public static void onEdt(Runnable task) {
		GuiExecutor.instance().invokeAndWait(task);
	}

	public static <T> T later(Supplier<T> task) {
		// The lambda cannot assign a local, so the list carries the value out. invokeAndWait has
		// run the task by the time it returns, so get(0) finds the value.
		List<T> result = new ArrayList<>(1);
		onEdt(() -> result.add(task.get()));
		return result.get(0);
	}

	/** The window of this kind that is showing, or null. */
	public static <T extends Window> T showing(Class<T> kind) {
		// The first match in Window.getWindows order.
		for (Window w : Window.getWindows()) {
			if (kind.isInstance(w) && w.isShowing()) {
				return kind.cast(w);
			}
		}
		return null;
	}

	/** The first component of this kind inside c, depth first, or null. */
	public static <T> T find(Container c, Class<T> kind) {
		// Each child is tested before its own children are searched, and before its next sibling.
		for (Component child : c.getComponents()) {
			if (kind.isInstance(child)) {
				return kind.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button inside c with this text or tool tip; false if there is none. */
	public static boolean click(Container c, String text) {
		for (Component child : c.getComponents()) {
			// The first match in that order is clicked, by text or tool tip.
			if (child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
					|| text.equals(((AbstractButton) child).getToolTipText()))) {
				((AbstractButton) child).doClick();
				return true;
			}
			if (child instanceof Container && click((Container) child, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits (off the event thread, 10 s at most) for a showing window that "which" accepts, then
	 * acts on it on the event thread; the latch is down once it has.
	 */
	public static CountDownLatch answer(Predicate<Window> which, Consumer<Window> action) {
		CountDownLatch done = new CountDownLatch(1);
		// Polls 200 × 50 ms = 10 s at most. If no window comes, the latch never goes down, and
		// await(0) returns false.
		Thread answer = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				// The search runs on the event thread. This works while a modal dialog is open,
				// because such a dialog keeps dispatching events.
				Window window = later(() -> {
					for (Window w : Window.getWindows()) {
						if (w.isShowing() && which.test(w)) {
							return w;
						}
					}
					return null;
				});
				if (window != null) {
					// Down on the event thread, before a modal dialog closed by the action returns.
					onEdt(() -> {
						action.accept(window);
						done.countDown();
					});
					return;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so a wait that is never answered does not keep the JVM alive.
		answer.setDaemon(true);
		answer.start();
		return done;
	}

	/** The next file chooser shown gets this file and is approved. */
	public static CountDownLatch answerFileChooser(File chosen) {
		return answer(w -> find(w, JFileChooser.class) != null, w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
		});
	}

	/** Clicks the button of the next dialog shown with this title. */
	public static CountDownLatch answerDialog(String title, String button) {
		// The title must match exactly.
		return answer(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()), w -> click(w, button));
	}
}
