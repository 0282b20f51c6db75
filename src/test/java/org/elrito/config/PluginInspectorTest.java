package org.elrito.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginInspectorTest {

	private static final String PLUGIN = "package testplug;\n"
			+ "import javax.media.jai.PlanarImage;\n"
			+ "public class Echo extends org.elrito.img.op.plugins.ImageFactorySimplePluginOp {\n"
			+ "  public String getPluginName() { return \"Echo\"; }\n"
			+ "  public String getPluginDescription() { return \"Gives back the source image\"; }\n"
			+ "  public void initialize() { }\n"
			+ "  public PlanarImage process(PlanarImage source, PlanarImage second) { return source; }\n"
			+ "}\n";

	@Test
	void findsThePluginOfAJarInThePluginsFolder(@TempDir Path home) throws Exception {
		// A plug-in as its author makes it: one class extending ImageFactorySimplePluginOp, in a jar.
		Path source = home.resolve("src/testplug/Echo.java");
		Files.createDirectories(source.getParent());
		Files.writeString(source, PLUGIN);
		Path classes = home.resolve("classes");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", classes.toString(), source.toString()));
		Path plugins = Files.createDirectories(home.resolve("plugins"));
		Path jar = plugins.resolve("echo.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("testplug/Echo.class"));
			out.write(Files.readAllBytes(classes.resolve("testplug/Echo.class")));
			out.closeEntry();
		}

		PluginInspector inspector = new PluginInspector(plugins.toString());
		Object[] names = inspector.getPluginsName();
		// The first item runs no plug-in.
		assertEquals(2, names.length);
		assertEquals("Echo", names[1].toString());
		assertEquals("testplug.Echo", ((PluginEntry) names[1]).getClassEntry());
		assertArrayEquals(new URL[] { jar.toUri().toURL() }, inspector.getJarURL());

		PluginInspector none = new PluginInspector(home.resolve("no-plugins").toString());
		assertEquals(1, none.getPluginsName().length);
		assertEquals(0, none.getJarURL().length);
	}
}
