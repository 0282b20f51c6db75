/*
 * Dialog that sets one line width and color on every note in the frame's note layer, starting from
 * the project's note defaults; fill does not apply to notes.
 */
package org.elrito.graphic;

import java.util.List;

import org.elrito.ImageFrame;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.data.InfoGraphic;

public class AllNoteDialog extends PropertiesDialog {
    
    
    private ImageFrame imageFrame;
    
    /**
     * Leaves imageFrame null and runs neither iniGraphicDialog nor pack; okAction needs a frame to
     * reach the note layer.
     */
    public AllNoteDialog() {
        super("Notes Properties");
    }
    
    public AllNoteDialog(ImageFrame imageFrame) {
        super("Notes Properties");
        this.imageFrame=imageFrame;
        
        iniGraphicDialog();
        pack();
    }
    
    @Override
    protected void okAction(){
        List list= imageFrame.getDrawObject().getCanvas().getNoteLayer().getGraphics();
        // updating all notes
        for (Object o : list) {
            // Each layer element is cast to InfoGraphic; an element of another type throws
            // ClassCastException.
            InfoGraphic graph = (InfoGraphic) o;
            graph.setLineThickness(((Integer) jPVSpinLineWidth.getValue()).floatValue());
            graph.setPaint(jPVButtonColor.getBackColor());
        }
    	imageFrame.getImageCanvas().repaint();
        imageFrame.getMultiView().repaintDrawingsZoomWindow();
        dispose();
    }

    @Override
    protected boolean hasChanged() {
        return false;
    }

    public void iniGraphicDialog(){
        jCheckBoxFilled.setEnabled(false);
        ProjectSettingsData settingData = imageFrame.getSettingsData();
        jPVButtonColor.setBackColor(settingData.getNote2lineColor());
        jPVSpinLineWidth.setValue(settingData.getNote2lineWidth());
    }
}
