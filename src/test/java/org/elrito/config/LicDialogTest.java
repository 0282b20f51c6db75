/*
 * Checks that LicDialog.accept answers true only for the Accept button: a child JVM without a
 * display gets no, and with a display a Swing timer clicks Accept or Decline or closes the dialog
 * once it shows.
 */
package org.elrito.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class LicDialogTest {

	/** Run in a JVM without display: exits with 0 when the licence check says no. */
	public static void main(String[] args) {
		// Status 0 means no, which noDisplayMeansNo expects.
		System.exit(LicDialog.accept() ? 1 : 0);
	}

	@Test
	void noDisplayMeansNo() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The headless child runs this class's main with the same class path.
		Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), LicDialogTest.class.getName()).inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	@Test
	void onlyAcceptSaysYes() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertTrue(answer(d -> click(d, "Accept")));
		assertFalse(answer(d -> click(d, "Decline")));
		assertFalse(answer(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING))));
	}

	/** Runs the licence check and, once its dialog shows, acts on it from the event thread. */
	private static boolean answer(Consumer<Window> action) {
		// The timer fires on the event thread every 50 ms while accept blocks, and stops before
		// acting, so the action runs once.
		Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof LicDialog && w.isShowing()) {
					timer.stop();
					action.accept(w);
				}
			}
		});
		timer.start();
		try {
			return LicDialog.accept();
		} finally {
			// The timer also stops when accept returns without the dialog ever being found.
			timer.stop();
		}
	}

	private static void click(Container c, String text) {
		for (Component child : c.getComponents()) {
			// Every matching button is clicked, and buttons are not searched for more components.
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				((AbstractButton) child).doClick();
			} else if (child instanceof Container) {
				click((Container) child, text);
			}
		}
	}
}
