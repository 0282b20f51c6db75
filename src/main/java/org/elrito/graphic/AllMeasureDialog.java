/*
 * Dialog that applies one line width, one color and, for 2D, one fill setting to every graphic in
 * the frame's measure layer. The is2DGraphic flag chooses both which project-setting defaults are
 * loaded and whether the 2D or the 1D measure layer is updated on OK.
 */
package org.elrito.graphic;

import java.util.List;

import org.elrito.ImageFrame;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.data.AbstractDragGraphic;

public class AllMeasureDialog extends PropertiesDialog {
    
    
    private ImageFrame imageFrame;
    private boolean is2DGraphic;
    
    public AllMeasureDialog(ImageFrame imageFrame, boolean is2DGraphic) {
        super("Notes Properties");
        this.imageFrame=imageFrame;
        this.is2DGraphic=is2DGraphic;
        
        iniGraphicDialog();
        pack();
    }

    /**
     * Always reports no pending change to the base dialog.
     */
    @Override
    protected boolean hasChanged() {
        return false;
    }

    public void iniGraphicDialog(){
        ProjectSettingsData settingData = imageFrame.getSettingsData();
        if(is2DGraphic) {
            jCheckBoxFilled.setSelected(settingData.isMeas2D2filled());
            jPVButtonColor.setBackColor(settingData.getMeas2D2lineColor());
            jPVSpinLineWidth.setValue(settingData.getMeas2D2lineWidth());
        }
        else {
            jLabelLineColor1.setText("Line color :");
            // 1D measures take no fill, so the checkbox is disabled; okAction checks that enabled
            // state to decide whether to set fill.
            jCheckBoxFilled.setEnabled(false);
            jPVButtonColor.setBackColor(settingData.getMeas1D2lineColor());
            jPVSpinLineWidth.setValue(settingData.getMeas1D2lineWidth());
        }
    }
    
    @Override
    protected void okAction(){
        List list;
        if(is2DGraphic) {
            list = imageFrame.getDrawObject().getCanvas().getMeasure2DLayer().getGraphics();
        }
        else {
            list = imageFrame.getDrawObject().getCanvas().getMeasure1DLayer().getGraphics();
        }
        // updating all measures
        for (Object o : list) {
            // Every element of the layer is cast to AbstractDragGraphic; an element of another
            // type throws ClassCastException.
            AbstractDragGraphic graph = (AbstractDragGraphic) o;
            graph.setLineThickness(((Integer) jPVSpinLineWidth.getValue()).floatValue());
            graph.setPaint(jPVButtonColor.getBackColor());
            if (jCheckBoxFilled.isEnabled()) {
                graph.setFill(jCheckBoxFilled.isSelected());
            }
        }
        // Repaints the main canvas and the zoom windows' drawings before closing so the new style
        // shows in both.
        imageFrame.getImageCanvas().repaint();
        imageFrame.getMultiView().repaintDrawingsZoomWindow();
        dispose();
    }
}
