/*
 * Saves a Swing chart component as a PNG file through AbstractBufferHandler's save flow. saveChart
 * records the component and a .png name, then starts the save. configureForLastPath adds a
 * ChartAccessoryFiler to save choosers so the user can pick a scale. handleSaveDocument(String)
 * then renders and writes the image on a ProcessSaveImg worker thread. createComponentImage reads
 * that accessory, so it works only after a save chooser has been configured.
 */
package org.elrito;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.elrito.tools.AbstractBufferHandler;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.ui.GuiExecutor;

/**
 * Classe gérant l'enregistrement des graphiques en image.
 */
public class ChartFiler extends AbstractBufferHandler {
    /**
     * Component to render. It is set by saveChart and cleared once its PNG has been written.
     */
    private JComponent imgToSaved = null;
    private String saveName = "";
    private ChartAccessoryFiler accessoryFiler;


    public ChartFiler(JDialog win) {
        super(win);
    }

    /**
     * Création d'une nouvelle image.
     */
    protected void handleNewDocument() {

    }

    /**
     * gérer l'ouverture du document.
     */
    protected boolean handleOpenDocument(InputStream input) {
        return false;
    }

    /**
     * gérer l'enregistrement du document.
     */
    protected boolean handleSaveDocument(OutputStream out) {
        // Saving to a stream writes nothing; charts are written only through the file-name
        // overload below.
        return true;

    }

    /**
     * gérer l'enregistrement du document.
     */
    protected boolean handleSaveDocument(String fileName) {
        if (fileName == null)
            return false;
        else {
            // The write runs on a JmvThread, so this returns true before the file exists; failures
            // are reported by that thread.
            new ProcessSaveImg(fileName).start();
            return true;
        }
    }

    protected JFileChooser configureForLastPath(JFileChooser jFileChooser) {

        jFileChooser = super.configureForLastPath(jFileChooser);
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jFileChooser.setMultiSelectionEnabled(false);
        if (jFileChooser.getDialogType() == JFileChooser.SAVE_DIALOG) {
            FileFormatFilter.setPngFilters(jFileChooser, false);
            jFileChooser.setSelectedFile(new File(saveName));
            // Requires imgToSaved to be set already by saveChart, since the accessory takes its
            // base size from the component's current size.
            accessoryFiler = new ChartAccessoryFiler(jFileChooser, imgToSaved.getSize());
            jFileChooser.setAccessory(accessoryFiler);
        }
        return jFileChooser;
    }

    public void saveChart(JComponent chart, String imgName) {
        imgToSaved = chart;
        saveName = ImageFiler.changeExtension(imgName, ".png");
        saveAsDocument();
    }

    public BufferedImage createComponentImage() {
        Dimension componentSize = imgToSaved.getSize();
        BufferedImage img;
        double scaleRatio = 1d;
        int outWidth = componentSize.width;
        int outHeight = componentSize.height;
        // The scale comes from the accessory's height alone and is applied to both axes. Example:
        // a 400 x 300 component with a chosen height of 450 gives a ratio of 1.5 and a 600 x 450
        // image.
        if (accessoryFiler.getChartHeight() != componentSize
                .getHeight()) {
            scaleRatio = accessoryFiler.getChartHeight()
                    / componentSize.getHeight();
            outHeight = accessoryFiler.getChartHeight();
            outWidth = (int) (scaleRatio * componentSize
                    .getWidth() + 0.5);
        }
        img = (BufferedImage) imgToSaved.createImage(
                outWidth, outHeight);
        Graphics g = img.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2D = (Graphics2D) g;
            // Scaling the graphics lets the component paint in its own coordinates while filling
            // the larger or smaller image.
            g2D.scale(scaleRatio, scaleRatio);
        } else {
            img = (BufferedImage) imgToSaved.createImage(
                    componentSize.width,
                    componentSize.height);
        }
        if (g != null) {
            imgToSaved.paintAll(g);
            imgToSaved.update(g);
        }
        g.dispose();
        return img;
    }

    public void writePNG(String saveName) throws FileNotFoundException,
            IOException, Exception {
        // May cause FileNotFoundException
        FileOutputStream fo = new FileOutputStream(saveName);

        // The output file is opened before rendering, so a path that cannot be opened fails before
        // any drawing is done.
        BufferedImage image = createComponentImage();

        ImageFiler.encodeImagePng(image, fo);

    }

    /**
     * Thread de gestion de l'enregistrement
     */
    private class ProcessSaveImg extends JmvThread {
        private String s = null;

        public ProcessSaveImg(String s) {
            super("Please wait... saving image...", true, false);
            this.s = s;
        }

        public void doProcessing() {
            boolean isWrited = true;
            // The status bar shows indeterminate progress during the write and is set to 100
            // afterwards, whatever the outcome.
            this.getStatusBar().setUnknownProgress(true);
            try {
                if (imgToSaved != null) {
                    writePNG(s);
                    imgToSaved = null;
                }
                JMVUtils.putOutTheGarbage();
            } catch (IOException ex) {
                ex.printStackTrace();
                isWrited = false;
            } catch (OutOfMemoryError e) {
                // Rendering a large image can exhaust memory. That case is reported through the
                // main window's message instead of a stack trace.
                isWrited = false;
                JMVisionWin.setOutOfMemoryMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
                isWrited = false;
            }
            this.getStatusBar().setUnknownProgress(false);
            this.getStatusBar().setProgress(100);
            if (!isWrited) {
                // On failure, the error dialog and the deletion of the file at the handler's
                // getPath() both run on the GUI thread, and this worker waits for them.
                GuiExecutor.instance().invokeAndWait(() -> {
                    JOptionPane.showMessageDialog(ChartFiler.this.getParentComponent(),
                            "Unable to save the file !", "Save", JOptionPane.ERROR_MESSAGE);
                    File file = new File(ChartFiler.this.getPath());
                    file.delete();
                });
            }
        }
    }
}
