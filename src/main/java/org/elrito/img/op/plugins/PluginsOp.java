/*
 * Runs plug-in operators loaded from jar files as one entry of the image factory's operator list.
 * Each process call loads the selected entry's class by name through the class loader built in the
 * constructor, creates a fresh instance, and dispatches on the plug-in base class it extends.
 * lastPlugin holds the name of the last plug-in started, so a dialog plug-in is not reopened on
 * repeated calls.
 */
package org.elrito.img.op.plugins;

import java.net.URLClassLoader;

import javax.media.jai.PlanarImage;

import org.elrito.JMVisionWin;
import org.elrito.config.IniProps;
import org.elrito.config.PluginEntry;
import org.elrito.img.op.factory.ImageFactoryOp;
import org.elrito.img.op.factory.ImageFactoryView;

public class PluginsOp extends ImageFactoryOp {

    private ClassLoader classLoader;
    private String lastPlugin = "";

    public PluginsOp(ImageFactoryView imageFactoryView) {
        super("Plugins", IniProps.plugins.getPluginsName(), 0, imageFactoryView);

        // The jar URLs come from the plugin configuration, and this class's own loader is the
        // parent, so plug-in classes can resolve the plug-in base classes they extend.
        classLoader = URLClassLoader.newInstance(IniProps.plugins.getJarURL(), this.getClass().getClassLoader());
    }

    @Override
    public PlanarImage process(PlanarImage sourceImage, PlanarImage secondImage) {
        // Any item that is not a PluginEntry takes the else branch, which clears lastPlugin and
        // passes the source image through unchanged.
        Object operator = getJComboBoxOpList().getSelectedItem();

        if (operator instanceof PluginEntry) {
            try {
                Class<?> plugin = classLoader.loadClass(((PluginEntry) operator).getClassEntry());

                if (ImageFactorySimplePluginOp.class.isAssignableFrom(plugin)) {
                    ImageFactorySimplePluginOp plug = (ImageFactorySimplePluginOp) plugin.newInstance();
                    lastPlugin = plug.getPluginName();

                    // setImageFactoryView must come before initialize: it fills the source image
                    // map, and for dialog plug-ins it also builds the dialog that initialize may
                    // add panels to.
                    plug.setImageFactoryView(imageFactoryView);
                    plug.initialize();
                    PlanarImage image = plug.process(sourceImage, secondImage);

                    return image;
                }

                if (ImageFactoryDialogPluginOp.class.isAssignableFrom(plugin)) {
                    ImageFactoryDialogPluginOp plug = (ImageFactoryDialogPluginOp) plugin.newInstance();
                    // Skipped when the same dialog plug-in is selected again, so its dialog is
                    // opened once; any other plug-in, an error, or a non-plug-in selection clears
                    // the guard.
                    if (!lastPlugin.equals(plug.getPluginName())) {
                        lastPlugin = plug.getPluginName();

                        plug.setImageFactoryView(imageFactoryView);
                        plug.initialize();
                        plug.getDialog().pack();
                        imageFactoryView.openDialog(plug.getDialog());
                    }
                }
            } catch (Exception ex) {
                // Clearing the name lets the next call retry even the plug-in that just failed.
                lastPlugin = "";
                ex.printStackTrace();
                JMVisionWin.setImgProcessErrorMessage("Plugin:");
            }
        } else {
            lastPlugin = "";
            return sourceImage;
        }

        // Reached for dialog plug-ins, whose image comes later from the dialog's add button, for
        // classes matching neither base class, and after an exception.
        return null;
    }

    @Override
    public String getHelpEntry() {
        return "tools/pluginsOp.htm";
    }
}
