/*
 * Manages three groups of additional measurement parameters (Feret diameters, context, texture),
 * each an AddParameterData indexed by FERET, CONTEXT and TEXTURE. It keeps a combo box listing the
 * base MeasureInfos.measure entries followed by every configured parameter name, totals how many
 * measures the groups yield, and runs the computations for a list of graphics on a background
 * JmvThread. The index constants must match the order of parametersName, because parameters is
 * sized from that array and indexed by them.
 */
package org.elrito.graphic;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JComboBox;

import org.elrito.ImageFrame;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.AddParameterData;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.ContextDialog;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.TextureView;
import org.elrito.img.seg.ContextConfig;
import org.elrito.img.seg.TextureConfig;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;

public class AddParametersManager {
    
    
    public static final String[] parametersName = {"Feret diameters (Additional)",
                                                   "Context (Additional)",
                                                   "Texture (Additional)"};
        
    public static final int FERET   = 0;
    public static final int CONTEXT = 1;
    public static final int TEXTURE = 2;
    
    private JComboBox jComboParametersForVolatileTool = new JComboBox<>(MeasureInfos.measure);
    private AddParameterData[] parameters = new AddParameterData[parametersName.length];

    /** Creates a new instance of AddParametersManager 
     */
    public AddParametersManager () {
        for(int i=0; i<parameters.length; i++) {
            parameters[i]=new AddParameterData(this);
        }
        
        jComboParametersForVolatileTool.setFont(FontTools.getSmallFont());
        JMVUtils.setPreferredWidth(jComboParametersForVolatileTool, 185);
    }
    
    /**
     * Removes every item listener before returning the combo, so each caller starts with none and
     * listeners added by an earlier caller are dropped.
     */
    public JComboBox getJComboParametersForVolatileTool () {
        ItemListener[] listener = jComboParametersForVolatileTool.getItemListeners();
        for(ItemListener itemListener: listener) {
            jComboParametersForVolatileTool.removeItemListener(itemListener);
         }
        return jComboParametersForVolatileTool;
    }
    
    public AddParameterData[] getParameters () {
        return parameters;
    }
    
    /**
     * Returns null for an index outside 0 to 2 instead of throwing.
     */
    public AddParameterData getParameters (int type) {
        if(type>=0 && type<parametersName.length) return parameters[type];
        return null;
    }
    
    /**
     * Sums getNumber over selected groups only; getMeasuresNumber below sums over all groups
     * regardless of selection.
     */
    public int getSelectedMeasuresNumber() {
    	int val=0;
    	for(AddParameterData parameter:parameters) {
    		if(parameter.isSelected()) val+= parameter.getNumber();
    	}
    	return val;
    }
    
    public int getMeasuresNumber() {
    	int val=0;
    	for(AddParameterData parameter:parameters) {
    		val+= parameter.getNumber();
    	}
    	return val;
    }
    
    
    /**
     * Starts from InitializeCombobox.setList with the base measure list, then appends each group's
     * config entries by their toString, in group order.
     */
    public void updateParametersList() {       
        InitializeCombobox.setList(jComboParametersForVolatileTool,MeasureInfos.measure);
        for(AddParameterData parameter:parameters) {
            ArrayList names = parameter.getConfigParamList();
            
            for(Object name:names) {
                jComboParametersForVolatileTool.addItem(name.toString());
            }
        }
    }
    
    public boolean hasConfigParameters() {
        for(AddParameterData parameter:parameters) {
            if(parameter.getConfigParamList().size() > 0) return true;
        }
        return false;
    }
     
    /**
     * Returns as soon as the thread is started; the lock covers only the start, not the
     * computation.
     */
    public  synchronized void computeAllAddParameters(List<ClassGraphic> list, ImageFrame imageFrame) {
        new Process(list,imageFrame).start();
    }
    
        
    private class Process extends JmvThread {
        
        private List<ClassGraphic> list;
        private ImageFrame imageFrame;
        
        public Process(List<ClassGraphic> list, ImageFrame imageFrame) {
            super("Computing additional descriptors...",true,false);
            this.list = list; 
            this.imageFrame = imageFrame;
        }
                
        @Override
        public void doProcessing() {
            // Feret diameters use one shared angle for every graphic, and progress is the integer
            // percent of graphics done; for the third of 10 graphics (i=2), 100*2/10 gives 20.
            if(parameters[FERET].getNumber()>0) {
                getStatusBar().setMessage("Please wait... computing Feret diameters  ");
                int angle= (Integer)parameters[FERET].getGlobalConfif();    // get global configuration must be an int

                for(int i=0; i<list.size(); i++){
                    BlobsStat.computeFeretDiameter(list.get(i),angle);
                    getStatusBar().setProgress(100*i/list.size());
                }            
            }
            
            // One pass per context configuration: it builds a binary background image and, when
            // that is not null, computes context descriptors for every graphic with index i passed
            // along, then disposes the image to release it; a null image skips that configuration.
            for(int i=0; i<parameters[CONTEXT].getNumber(); i++){    
                ContextConfig context = (ContextConfig)parameters[CONTEXT].getConfigParamList().get(i);
                getStatusBar().setMessage("Please wait... computing "+context.toString()+"  ");
                PlanarImage binary = ContextDialog.computeContext(context.getBackground(),imageFrame);
                if(binary!=null) {
                    ContextDialog.computeContext(binary, list, imageFrame,context.getDilate(),context.getProgression(),i,this);
                    binary.dispose();
                }
            }
            
            // Texture uses the global TextureConfig and the image it carries rather than the
            // frame's image.
            if (parameters[TEXTURE].getNumber()>0){
                TextureConfig config = (TextureConfig)parameters[TEXTURE].getGlobalConfif();
                getStatusBar().setMessage("Please wait... computing texture descriptors");
                TextureView.computeTexture(config, config.getImage(), list, this);
            }
        }
    }
}
