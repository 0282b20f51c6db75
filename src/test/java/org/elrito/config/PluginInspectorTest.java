/*
 * Packs a compiled plug-in class into a jar in a temporary plugins folder and checks what
 * PluginInspector reads from that folder. The plug-in source is compiled at run time with the
 * system Java compiler. The inspector is then put into IniProps.plugins while a 40 x 30 white
 * image is opened on the Image Factory tab and the plug-in is selected in the Plugins operator. A
 * finally block puts back the inspector that loadSettings had read. The plug-in records the size
 * of the image it gets in a system property, which shows it ran. A folder that does not exist
 * gives only the first item and no jar.
 */
package org.elrito.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JComboBox;
import javax.tools.ToolProvider;

import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.img.op.plugins.PluginsOp;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class PluginInspectorTest {

	/**
	 * The plug-in source: process writes "width x height" of the image it receives into the
	 * testplug.echo system property and returns that image unchanged.
	 */
	private static final String PLUGIN = "package testplug;\n"
			+ "import javax.media.jai.PlanarImage;\n"
			+ "public class Echo extends org.elrito.img.op.plugins.ImageFactorySimplePluginOp {\n"
			+ "  public String getPluginName() { return \"Echo\"; }\n"
			+ "  public String getPluginDescription() { return \"Gives back the source image\"; }\n"
			+ "  public void initialize() { }\n"
			+ "  public PlanarImage process(PlanarImage source, PlanarImage second) {\n"
			+ "    System.setProperty(\"testplug.echo\", source.getWidth() + \"x\" + source.getHeight());\n"
			+ "    return source;\n"
			+ "  }\n"
			+ "}\n";

	@Test
	@Timeout(60)
	void findsThePluginOfAJarInThePluginsFolder(@TempDir Path home) throws Exception {
		// A plug-in as its author makes it: one class extending ImageFactorySimplePluginOp, in a jar.
		Path source = home.resolve("src/testplug/Echo.java");
		Files.createDirectories(source.getParent());
		Files.writeString(source, PLUGIN);
		Path classes = home.resolve("classes");
		// The test's own class path lets the superclass and JAI resolve. The compiler returns 0
		// only on success, so any compile error fails here.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", classes.toString(), source.toString()));
		Path plugins = Files.createDirectories(home.resolve("plugins"));
		Path jar = plugins.resolve("echo.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			// The entry name must follow the package path so that testplug.Echo can be loaded from
			// the jar.
			out.putNextEntry(new JarEntry("testplug/Echo.class"));
			out.write(Files.readAllBytes(classes.resolve("testplug/Echo.class")));
			out.closeEntry();
		}

		PluginInspector inspector = new PluginInspector(plugins.toString());
		Object[] names = inspector.getPluginsName();
		// The first item runs no plug-in.
		assertEquals(2, names.length);
		assertEquals("Echo", names[1].toString());
		// The entry keeps the fully qualified name of the class found in the jar.
		assertEquals("testplug.Echo", ((PluginEntry) names[1]).getClassEntry());
		assertArrayEquals(new URL[] { jar.toUri().toURL() }, inspector.getJarURL());

		// Start-up reads the plugins folder into IniProps.plugins; the Image Factory's Plugins
		// operator lists and runs them on the current image.
		ProgramFixture.loadSettings();
		// Kept so that the finally block restores what start-up read, whatever happens on the
		// event thread.
		PluginInspector started = IniProps.plugins;
		IniProps.plugins = inspector;
		ImageFrame[] frame = new ImageFrame[1];
		try {
			ProgramFixture.onEdt(() -> {
				ProjetPropsData data = new ProjetPropsData();
				data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 40, 30)));
				frame[0] = ImageFiler.createImageFrame(data);
				// Opening the Image Factory tab builds the ImageFactoryView that the next block
				// looks up.
				frame[0].updateJTabDescrMeasure(Tools.IMAGEFACTORY);
			});
			ProgramFixture.onEdt(() -> {
				ImageFactoryView view = ProgramFixture.find(frame[0], ImageFactoryView.class);
				JComboBox<?> families = ProgramFixture.find(view, JComboBox.class);
				for (int i = 0; i < families.getItemCount(); i++) {
					if (families.getItemAt(i) instanceof PluginsOp) {
						// The Plugins family is selected first; index 1 of its operator list is
						// Echo, since index 0 runs nothing.
						families.setSelectedIndex(i);
						((PluginsOp) families.getItemAt(i)).getJComboBoxOpList().setSelectedIndex(1);
					}
				}
			});
		} finally {
			IniProps.plugins = started;
		}
		assertEquals("40x30", System.getProperty("testplug.echo"));

		// A path that is never created, so no jar can be found under it.
		PluginInspector none = new PluginInspector(home.resolve("no-plugins").toString());
		assertEquals(1, none.getPluginsName().length);
		assertEquals(0, none.getJarURL().length);
	}
}
