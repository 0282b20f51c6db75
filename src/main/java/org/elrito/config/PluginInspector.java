package org.elrito.config;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.elrito.img.op.plugins.ImageFactoryDialogPluginOp;
import org.elrito.img.op.plugins.ImageFactoryPluginOp;
import org.elrito.img.op.plugins.ImageFactorySimplePluginOp;

/**
 * Finds the plug-ins in the jars of a folder: every class of a jar that extends
 * ImageFactorySimplePluginOp or ImageFactoryDialogPluginOp. A missing folder gives no plug-ins.
 */
public class PluginInspector {

	private static final Logger LOGGER = Logger.getLogger(PluginInspector.class.getName());

	/** "None" first, then one PluginEntry per plug-in. */
	private final Object[] pluginsName;
	private final URL[] jarURL;

	/**
	 * @param dir folder of the plug-in jars
	 */
	public PluginInspector(String dir) {
		List<Object> names = new ArrayList<>();
		// The first item of the operator combo box runs no plug-in.
		names.add("None");
		List<URL> urls = new ArrayList<>();
		// listFiles gives null when the folder is missing or is not a folder. The lower-cased test
		// also takes ".JAR".
		File[] jars = new File(dir).listFiles((d, n) -> n.toLowerCase().endsWith(".jar"));
		if (jars != null) {
			// listFiles gives no set order, so the jars are sorted to keep the plug-in order the
			// same from run to run.
			Arrays.sort(jars);
			for (File jar : jars) {
				// A jar whose URL cannot be made is left out of the loader and of getJarURL. The
				// other jars still load.
				try {
					urls.add(jar.toURI().toURL());
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Plugin jar " + jar, e);
				}
			}
			// The plug-ins resolve the base classes through the parent loader, as in PluginsOp.
			try (URLClassLoader loader = URLClassLoader.newInstance(urls.toArray(new URL[urls.size()]),
					PluginInspector.class.getClassLoader())) {
				// Every jar is read through the one loader that holds all the jars, so a plug-in
				// class may use classes from another jar.
				for (File jar : jars) {
					readJar(jar, loader, names);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Plugins folder " + dir, e);
			}
		}
		// The loader is closed here. getJarURL still gives every jar, including jars with no
		// plug-in.
		pluginsName = names.toArray();
		jarURL = urls.toArray(new URL[urls.size()]);
	}

	private static void readJar(File jar, ClassLoader loader, List<Object> names) {
		try (JarFile file = new JarFile(jar)) {
			Enumeration<JarEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				String entry = entries.nextElement().getName();
				// Inner classes are not plug-ins.
				if (!entry.endsWith(".class") || entry.indexOf('$') >= 0) {
					continue;
				}
				String className = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
				try {
					// false: the class is not initialized just to test its type.
					Class<?> c = Class.forName(className, false, loader);
					if ((ImageFactorySimplePluginOp.class.isAssignableFrom(c)
							|| ImageFactoryDialogPluginOp.class.isAssignableFrom(c))
							&& !Modifier.isAbstract(c.getModifiers())) {
						// An instance is made only to read its name. A class without a usable
						// no-argument constructor throws here and is logged and skipped.
						ImageFactoryPluginOp plugin = (ImageFactoryPluginOp) c.getDeclaredConstructor().newInstance();
						names.add(new PluginEntry(plugin.getPluginName(), className));
					}
				} catch (Exception | LinkageError e) {
					LOGGER.log(Level.WARNING, "Plugin class " + className + " in " + jar, e);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Plugin jar " + jar, e);
		}
	}

	/**
	 * @return "None", then the PluginEntry of every plug-in found
	 */
	public Object[] getPluginsName() {
		return pluginsName;
	}

	/**
	 * @return the jars of the folder
	 */
	public URL[] getJarURL() {
		return jarURL;
	}
}
