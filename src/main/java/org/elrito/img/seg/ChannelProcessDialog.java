/*
 * Builds a three-band image by choosing, for each output band, a source image and one of its
 * channels, then merging them with the JAI "bandMerge" operation. When IHS is selected, the merged
 * bands are read as IHS and converted to RGB. Each result is shown on the frame's canvas as a
 * processed image, and addImage returns it. An image combo's selection refills its paired channel
 * combo. Channel selections and the color-space radio buttons trigger a rebuild. The constructor
 * fills the combos in initializeList before jbInit lays them out, and packs at the end.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.elrito.ImageManager;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.ImageFactoryDialogOp;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

public class ChannelProcessDialog extends ImageFactoryDialogOp {
    private JPanel jPanel1 = new JPanel();
    private JLabel jLabelch1 = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JComboBox<ImageData> jComboBoxImg3 = new JComboBox<>();
    private JComboBox jComboBoxCh3 = new JComboBox<>();
    private JComboBox jComboBoxCh2 = new JComboBox<>();
    private JLabel jLabel1 = new JLabel();
    private JComboBox<ImageData> jComboBoxImg2 = new JComboBox<>();
    private JComboBox<ImageData> jComboBoxImg1 = new JComboBox<>();
    private JLabel jLabel2 = new JLabel();
    private JComboBox jComboBoxCh1 = new JComboBox<>();

    private PlanarImage curImgOp;
    /**
     * Only SELECTED events are handled. A combo also fires DESELECTED for the previous item, so
     * this keeps one user change to one reaction.
     */
    private ItemListener imageChangeListener = e -> {
        if(e.getStateChange()==ItemEvent.SELECTED)
            updateImageSelection(e);
    };

    private ItemListener channelChangeListener = e -> {
        if(e.getStateChange()==ItemEvent.SELECTED)
            createImage();
    };

    private ActionListener colorSpaceListener = e -> createImage();

    private ButtonGroup buttonGroup1 = new ButtonGroup();
    private JRadioButton jRadioButtonRGB = new JRadioButton();
    private JRadioButton jRadioButtonIHS = new JRadioButton();
    private BorderLayout borderLayout1 = new BorderLayout();

    public ChannelProcessDialog(ImageFactoryView imageFactoryView) {
        super(imageFactoryView, true);
        initializeList();
        jbInit();
        this.pack();
    }

    private void jbInit() {
        jLabelch1.setText("Channel 3 :");
        jPanel1.setLayout(gridBagLayout1);
        jLabel1.setText("Channel 2 :");
        jLabel2.setText("Channel 1 :");
        jRadioButtonRGB.setSelected(true);
        jRadioButtonRGB.setText("RGB");
        jRadioButtonRGB.addActionListener(colorSpaceListener);
        jRadioButtonIHS.setText("IHS");
        jRadioButtonIHS.addActionListener(colorSpaceListener);
        panel1.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
        jPanel1.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0), 0, 0));
        jPanel1.add(jComboBoxImg1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 2, 0, 0), 0, 0));
        jPanel1.add(jComboBoxCh1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 10, 0, 25), 0, 0));
        jPanel1.add(jComboBoxImg2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
        jPanel1.add(jComboBoxCh2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 25), 0, 0));
        jPanel1.add(jLabelch1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
        jPanel1.add(jComboBoxImg3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
        jPanel1.add(jComboBoxCh3, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 15), 0, 0));
        jPanel1.add(jRadioButtonIHS, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
        jPanel1.add(jRadioButtonRGB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
        buttonGroup1.add(jRadioButtonIHS);
        buttonGroup1.add(jRadioButtonRGB);
    }

    private void initializeList() {
        // All three image combos get the same list, which excludes the current operation's image
        // and binary images.
        ImageData[] list = imageFactoryView.getImageFrame().getProjetPropsData().getAllImageDataExceptCurrentOperationAndBinary();
        JMVUtils.setPreferredWidth(jComboBoxImg1, 185);
        JMVUtils.setPreferredWidth(jComboBoxImg2, 185);
        JMVUtils.setPreferredWidth(jComboBoxImg3, 185);
        InitializeCombobox.setList(jComboBoxImg1, list);
        InitializeCombobox.setList(jComboBoxImg2, list);
        InitializeCombobox.setList(jComboBoxImg3, list);
        jComboBoxImg1.addItemListener(imageChangeListener);
        jComboBoxImg2.addItemListener(imageChangeListener);
        jComboBoxImg3.addItemListener(imageChangeListener);

        // The channel combos are filled before their listeners are attached, so this initial fill
        // builds no image. The first image appears only after the user changes a selection.
        updateChannelOfImage((ImageData)jComboBoxImg1.getSelectedItem(), jComboBoxCh1);
        updateChannelOfImage((ImageData)jComboBoxImg2.getSelectedItem(), jComboBoxCh2);
        updateChannelOfImage((ImageData)jComboBoxImg3.getSelectedItem(), jComboBoxCh3);

        jComboBoxCh1.addItemListener(channelChangeListener);
        jComboBoxCh2.addItemListener(channelChangeListener);
        jComboBoxCh3.addItemListener(channelChangeListener);
    }

    private void updateChannelOfImage(ImageData img,
                                      JComboBox channel){
        // If the image combo has no selection, the channel combo is left as it is.
        if(img==null) return;
        // Detaches every listener so that refilling the list and clearing the selection do not
        // call createImage on a half-built list.
        ItemListener listener[]=  channel.getItemListeners();
        for (ItemListener itemListener : listener) {
            channel.removeItemListener(itemListener);

        }
        // The previous channel index is restored if the new image has enough channels. For
        // example, index 2 is kept on a three-channel image but becomes 0 on a one-channel image.
        int old = channel.getSelectedIndex();
        ImageManager.upadateImageOneChannel(img.getImage(), channel);
        // Clearing to -1 makes the final setSelectedIndex always a real change. With the listeners
        // back, it fires one SELECTED event and so exactly one createImage.
        channel.setSelectedIndex(-1);
        for (ItemListener itemListener : listener) {
            channel.addItemListener(itemListener);
        }
        if(channel.getItemCount()>old && old!=-1)
            channel.setSelectedIndex(old);
        else channel.setSelectedIndex(0);
        // Re-packs so the dialog fits the new channel entries.
        pack();
    }

    private void updateImageSelection(ItemEvent e){
        // One listener serves all three image combos, so the event source decides which channel
        // combo to refill.
        if(e.getSource().equals(jComboBoxImg1)){
            updateChannelOfImage((ImageData)jComboBoxImg1.getSelectedItem(),jComboBoxCh1);
        }
        else if(e.getSource().equals(jComboBoxImg2)){
            updateChannelOfImage((ImageData)jComboBoxImg2.getSelectedItem(),jComboBoxCh2);
        }
        else if(e.getSource().equals(jComboBoxImg3)){
            updateChannelOfImage((ImageData)jComboBoxImg3.getSelectedItem(),jComboBoxCh3);
        }
    }

    private void createImage(){
        // The channel combo's index is used as the channel position in the source image. Each
        // image combo must have a selected item here.
        PlanarImage ch1 = ConvertToOneChannel.getChannelfromList(((ImageData)jComboBoxImg1.getSelectedItem()).getImage(), jComboBoxCh1.getSelectedIndex());
        PlanarImage ch2 = ConvertToOneChannel.getChannelfromList(((ImageData)jComboBoxImg2.getSelectedItem()).getImage(), jComboBoxCh2.getSelectedIndex());
        PlanarImage ch3 = ConvertToOneChannel.getChannelfromList(((ImageData)jComboBoxImg3.getSelectedItem()).getImage(), jComboBoxCh3.getSelectedIndex());
        // Sources are added in order, so channel 1, 2 and 3 become bands 0, 1 and 2 of the merged
        // image.
        ParameterBlockJAI pb=new ParameterBlockJAI("bandMerge");
        pb.addSource(ch1);
        pb.addSource(ch2);
        pb.addSource(ch3);
        curImgOp = JAI.create("bandMerge", pb);
        // In IHS mode the merged bands are taken as IHS values and converted to RGB. In RGB mode
        // they are used directly.
        if(jRadioButtonIHS.isSelected())
            curImgOp = ImageManager.convertIHStoRGB(curImgOp);
        if(curImgOp!=null) {
            try {
                // The canvas returns the image it displays, and that replaces curImgOp. If
                // displaying throws, curImgOp is set to null, so addImage then returns null.
                curImgOp = imageFactoryView.getImageFrame().getImageCanvas().displayProcessedImage(curImgOp, null, getPluginName());
            } catch (Exception ex) {
                curImgOp = null;
            }
            // The result takes its source name from the image chosen for channel 1.
            sourceImageName = ((ImageData)jComboBoxImg1.getSelectedItem()).getShortName();
        }
    }

    @Override
    public PlanarImage addImage() {
        // Returns the last image built, or null if none was built yet or displaying failed.
        return curImgOp;
    }

    @Override
    public String getPluginName() {
        return "Channel Modification";
    }


}
