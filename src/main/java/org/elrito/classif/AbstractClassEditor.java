package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.classif.data.LearningItem;
import org.elrito.graphic.data.ClassLayer;
import org.elrito.graphic.data.Graphic;
import org.elrito.ptcount.MergeClassDialog;
import org.elrito.tools.FontTools;
import org.elrito.tools.WinUtil;

/**
 * Modal dialog which manages the list of object classes.
 */

public abstract class AbstractClassEditor extends JDialog {
    /**
     * For a component filer.
     */
    private ClassListFiler componentListManager = null;
    /**
     * For the current image frame.
     */
    private ImageFrame imageFrame;
    /**
     * For the current data type of the class.
     */
    private int dataType;
    /**
     * For the ClassLayer object.
     */
    private ClassLayer layer;
    /**
     * Global panel of JComponentEditor.
     */
    private JPanel panel1 = new JPanel();
    /**
     * Layout for the JComponentEditor panel.
     */
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Close button for the JComponentEditor.
     */
    private JButton jButtonOk = new JButton();
    /**
     * Layout for the panel containing the close button.
     */
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    /**
     * Load list button for the JComponentEditor.
     */
    private JButton jButtonLoadList = new JButton();
    /**
     * Export button for the JComponentEditor.
     */
    private JButton jButtonExportList = new JButton();
    /**
     * Panel for the load list and export list buttons and the close button.
     */
    private JPanel jPanelComponentBar = new JPanel();
    /**
     * List of components of the JComponentEditor.
     */
    private JList jList1 = new JList();
    /**
     * Panel for the action (add, edit, merge, delete, move) buttons of the JComponentEditor.
     */
    private JPanel jPanelComponentAction = new JPanel();
    /**
     * Delete button for the JComponentEditor.
     */
    private JButton jButtonDelete = new JButton();
    /**
     * Merge button for the JComponentEditor.
     */
    private JButton jButtonMerge = new JButton();
    /**
     * Modify button for the JComponentEditor.
     */
    private JButton jButtonModify = new JButton();
    /**
     * Layout for the jPanelComponentAction panel.
     */
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * Add button for the JComponentEditor.
     */
    private JButton jButtonAdd = new JButton();
    /**
     * The current class list.
     */
    private List<ClassData> classList;
    /**
     * The list of class mnemonics.
     */
    private ArrayList<String> key = new ArrayList<String>();
    /**
     * Scroll pane of the class list.
     */
    private JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Border for the scroll pane.
     */
    private Border border1;
    /**
     * Border for the list panel.
     */
    private Border border2;
    /**
     * Move Down button.
     */
    private JButton jButtonMoveDown = new JButton();
    /**
     * Move Up button.
     */
    private JButton jButtonMoveUp = new JButton();
    /**
     * For selection manager.
     */
    private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
    /**
     * Classes loaded from a file, to add to the current list.
     */
    private List<ClassData> addList;

    //image frame and object type Point count, image factory or object extract are possible
    public AbstractClassEditor(ImageFrame imageFrame, int dataType, String title) {
        super(JMVisionWin.getInstance(), title, true);
        this.imageFrame = imageFrame;

        // Initialise class list of the current frame
        this.dataType = dataType;
        // The data type picks both the class list and the drawing layer; any id other than point
        // count or image factory falls back to object extraction.
        if (dataType == Tools.POINTCOUNT.getId()) {
            classList = imageFrame.getPointCountClassList();
            layer = imageFrame.getDrawObject().getCanvas().getPointCountLayer();
        } else if (dataType == Tools.IMAGEFACTORY.getId()) {
            classList = imageFrame.getMarkerClassList();
            layer = imageFrame.getDrawObject().getCanvas().getImageFactoryLayer();
        } else{
        	classList = imageFrame.getObjectsExtractClassList();
        	layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
        }
        // Set last class id value
        ClassData.setGlobalID(checkLastID(classList));

        // Initialise mnemonic list of the current frame
        iniKeysList(classList, key);
        jScrollPane1.setPreferredSize(new Dimension(250,300));

        // Initialise dialog
        init();

        // Add current class list
        initializeList();

    }

    private void init(){
        // Set borders
        border1 =  BorderFactory.createEmptyBorder(5,5,5,5);
        border2 = BorderFactory.createCompoundBorder(BorderFactory.
                                                     createEtchedBorder(Color.
                white, new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5,5,5,5));

        // Set layout
        panel1.setLayout(borderLayout1);
        selctedModel.setSelectionMode(DefaultListSelectionModel.
                                      MULTIPLE_INTERVAL_SELECTION);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Add listeners
        jList1.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"),
                                "deleteCurItem");
        // Releasing Delete in the list asks for confirmation and deletes the selected classes
        // together with their graphics.
        jList1.getActionMap().put("deleteCurItem",
                                  new AbstractAction("deleteCurItem") {
            public void actionPerformed(ActionEvent evt) {
                deleteSelectedComponents();
            }
        });

        jList1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click edits the selected class, like the Edit button.
                if (e.getClickCount() == 2) {
                    modifyComponentValue();
                }
            }
        });
        jButtonOk.setText("Close");
        jButtonOk.addActionListener((e) -> applyOk());
        jButtonLoadList.addActionListener((e) ->loadList());
        jButtonLoadList.setText("Add List");
        jButtonLoadList.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icon16/import3.png")));
        jButtonLoadList.setToolTipText("Load a list of classes and add it to the current list");
        jButtonLoadList.setFont(FontTools.getVerySmallFont());
        jButtonExportList.addActionListener((e) -> exportList());
        jButtonExportList.setText("Export List");
        jButtonExportList.setIcon(new ImageIcon(getClass().getResource("/icon16/export1.png")));
        jButtonExportList.setToolTipText("Save the current list of classes");
        jButtonExportList.setFont(FontTools.getVerySmallFont());
        jPanelComponentBar.setLayout(gridBagLayout3);
        jList1.setBorder(border2);
        jList1.setSelectionModel(selctedModel);
        jPanelComponentAction.setLayout(gridBagLayout2);
        jButtonDelete.addActionListener((e) -> deleteSelectedComponents());
        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete the selected classes");
        jButtonDelete.setFont(FontTools.getVerySmallFont());
        jButtonMerge.addActionListener((e) -> merge());
        jButtonMerge.setText("Merge into");
        jButtonMerge.setToolTipText("Merge the selected classes into another one");
        jButtonMerge.setFont(FontTools.getVerySmallFont());
        jButtonModify.addActionListener((e) -> modifyComponentValue());
        jButtonModify.setText("Edit");
        jButtonModify.setToolTipText("Modify a class");
        jButtonModify.setFont(FontTools.getVerySmallFont());
        jButtonAdd.addActionListener((e) -> add());
        jButtonAdd.setText("Add");
        jButtonAdd.setToolTipText("Add a new class to the list");
        jButtonAdd.setFont(FontTools.getVerySmallFont());
        jScrollPane1.setBorder(border1);
        jButtonMoveDown.setFont(FontTools.getVerySmallFont());
        jButtonMoveDown.setToolTipText("Move Down");
        jButtonMoveDown.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_down.png")));
        jButtonMoveDown.addActionListener((e) -> moveDown());
        jButtonMoveUp.setToolTipText("Move Up");
        jButtonMoveUp.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_up.png")));
        jButtonMoveUp.addActionListener((e) -> moveUp());
        jButtonMoveUp.setFont(FontTools.getVerySmallFont());

        // Add buttons
        panel1.add(jPanelComponentBar, BorderLayout.SOUTH);
        panel1.add(jPanelComponentAction, BorderLayout.EAST);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jList1, null);
        getContentPane().add(panel1, BorderLayout.CENTER);
        jPanelComponentBar.add(jButtonLoadList, new GridBagConstraints(0, 0, 1, 1, 0.25, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 15, 10, 0), 0, 0));
        jPanelComponentBar.add(jButtonExportList, new GridBagConstraints(1, 0, 1, 1, 0.25, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));

        jPanelComponentAction.add(jButtonAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonModify, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonMerge, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 0, 10), 0, 0));
        jPanelComponentAction.add(jButtonDelete, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonMoveUp, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonMoveDown, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 15, 5), 0, 0));

        jPanelComponentBar.add(jButtonOk, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 10, 15), 0, 0));

    }

    /**
     * Method to call when OK button is clicked
     */
    void applyOk() {
        cancel();
    }

    /**
     * Processes window events occurring on this component.
     * Closes the dialog when the window is closing.
     * @param e the window event
     */
    @Override
	protected void processWindowEvent(WindowEvent e) {
        // Closing through the window frame goes through the same path as the Close button.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    /**
     * Closes the dialog.
     */
    public void cancel() {
        dispose();
    }

    /**
     * Add current class list to the list
     */
    protected synchronized void initializeList() {
        // A null class list leaves the list model unchanged; removeAll removes child components,
        // not list items.
        if (classList == null)
            jList1.removeAll();
        else
            jList1.setListData(classList.toArray());
    }

    /**
     * Fills the mnemonic list from the current class list
     * @param currentList The class list to read
     * @param key The mnemonic list to fill
     */
    protected static void iniKeysList(List<ClassData> currentList, ArrayList<String> key) {
        for (ClassData classData : currentList) {
			String mnemo = classData.getMnemonic();
			if (mnemo != null)
        		key.add(mnemo);
		}
    }

    /**
     * Returns the biggest ID of the current class list
     * @param currentList Class list
     */
    public static int checkLastID(List<ClassData> currentList) {
        // An empty list returns 0, so ids then start after 0.
        int lastID = 0;
		for (ClassData componentData : currentList) {
			if (componentData.getIdClass() > lastID)
           		lastID = componentData.getIdClass();
		}
        return lastID;
    }

    /**
     * Merge the selected classes into another one
     *
     * @param mergeComponent object where the component will be merge
     */
    public void mergeSelectedComponents(ClassData mergeComponent) {
        // Check the selected classes to merge
        List<ClassData> list = getSelectedComponentItem();

        if (mergeComponent != null) {
            // To set all the classID of the selected objects
            ArrayList<Integer> listID = new ArrayList<Integer>(list.size());

            // The selected classes are removed from the list and from the mnemonic list, and their
            // ids are collected so that graphics on the layer can be reassigned to the target
            // class below.
            for (int i = list.size() - 1; i >= 0; i--) {
                ClassData componentData = list.get(i);
                listID.add(componentData.getIdClass());
                key.remove(componentData.getMnemonic());
                classList.remove(componentData);
            }

            @SuppressWarnings("unchecked")
			List<Graphic> graphList = layer.getGraphics();
            // Graphics are walked backwards, matching the loop that deletes graphics; each graphic
            // on the layer is cast to Classable, so the layer must hold only Classable graphics.
            for (int i = graphList.size() - 1; i >= 0; i--) {
                Classable graph = (Classable) graphList.get(i);
                if (listID.contains(graph.getClassId()))
                    graph.setClassId(mergeComponent.getIdClass());
            }

            initializeList();
        }
    }

    /**
     * Returns the selected object form the list
     * @return the selected classes, empty if none is selected
     */
    public List<ClassData> getSelectedComponentItem() {
        ArrayList<ClassData> arraylist = new ArrayList<ClassData>();
        // Selection order follows the list's index order.
        if (!selctedModel.isSelectionEmpty()) {
            Object[] val = jList1.getSelectedValues();
            for (Object o : val) {
				arraylist.add((ClassData) o);
			}
        }
        return arraylist;
    }

    /**
     * Modify the selected class if it is only one
     */
    public void modifyComponentValue() {
        List<ClassData> list = getSelectedComponentItem();
        // The selection is read before the empty check; an empty selection shows an error and
        // returns.
        if (isNoComponentSelected("Modify a Class"))
            return;

        if (list.size() == 1) {
            try {
                ClassData dataModify = list.get(0);
                showComponentDialog(dataModify, false, key);
                initializeList();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            JOptionPane.showMessageDialog(this,
                "Only one class must be selected !",
                "Modify a Class",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    public abstract void showComponentDialog(ClassData classData, boolean isNew, ArrayList keyList);

    /**
     * Export the current component list
     */
    protected void exportList() {
        boolean isEmpty = false;
        // An empty or missing list is reported instead of writing an empty file.
        if (classList == null || classList.isEmpty())
            isEmpty = true;

        if (isEmpty == false) {
            if (componentListManager == null)
                componentListManager = new ClassListFiler(imageFrame, this, dataType);
            componentListManager.saveAsDocument();
        } else {
            JOptionPane.showMessageDialog(this, "List is empty ! Unable to save it",
                "Export List", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Open a list of class to add it to the current list
     */
    protected void loadList() {
        if (componentListManager == null)
            componentListManager = new ClassListFiler(imageFrame, this, dataType);
        // addList is cleared before opening so that a value left by an earlier load is not taken
        // as a new selection; the filer is expected to fill it through setAddList during
        // openDocument.
        addList = null;
        componentListManager.openDocument();

        if(addList != null){
            // The class list is fetched again from the frame before merging, in case loading
            // replaced it.
            if (dataType == Tools.POINTCOUNT.getId())
                classList = imageFrame.getPointCountClassList();
            else if (dataType == Tools.IMAGEFACTORY.getId())
                classList = imageFrame.getMarkerClassList();
            else
                classList = imageFrame.getObjectsExtractClassList();

            addClassDataToList(classList, addList, key, null);
            initializeList();
            addList = null;
        }
    }

    /**
     * Add the data of the selected list to the current list
     * @param currentList current class list
     * @param addList class list to add
     * @param key mnemonic list
     * @param objectsToLearn items whose class id is updated, may be null
     */
    public static void addClassDataToList(List<ClassData> currentList, List<ClassData> addList, List<String> key, List<LearningItem> objectsToLearn) {
        // The global id counter starts above the largest id of both lists. For example, current
        // ids 1 to 4 and imported ids 1 to 6 give a starting value of 6, so new ids follow 6.
        int idaddList = checkLastID(addList);
        int idcurList = checkLastID(currentList);
        if(idcurList < idaddList){
            idcurList = idaddList;
        }

        // Initialise global class ID
        ClassData.setGlobalID(idcurList);

        // Creates a mapping of ID and class data from the current class list
        Map<Integer, ClassData> idClass = new HashMap<Integer, ClassData>(currentList.size());
		for (ClassData componentData : currentList) {
			idClass.put(componentData.getIdClass(), componentData);
		}

        // Initialise the variables
        int response = 0;
        Integer classDataKey = null;
        boolean keepExisting = false;
        Object obj;
        ClassData newData;

        // Each imported class is matched against the current classes by name, ignoring case, and
        // its id is used to look up the existing class; a match resolves it to the existing class
        // id, otherwise it is added, renumbered when its id is already taken.
        for(int i=0; i<addList.size(); ++i){
            // Get the class data to add
            ClassData data = addList.get(i);

            // Finding of a eventual same name in the current class list
            classDataKey = null;
            // idClass is built once before the loop and never updated, so classes appended during
            // this loop are not found by later name checks; two imported classes with the same new
            // name are both added.
            for (ClassData curData : idClass.values()) {
                if(curData.getName().equalsIgnoreCase(data.getName())){
                    classDataKey = curData.getIdClass();
                    break;
                }
            }
            if(classDataKey != null){
                // Condition if two classes have the same name
				if (keepExisting == false) {
					// The dialog options are Yes, Yes to All and No at indexes 0, 1 and 2, which
					// match YES_OPTION, NO_OPTION and CANCEL_OPTION; so NO_OPTION here means Yes
					// to All and CANCEL_OPTION means No.
					response = mergeClassesMessage(data.getName());
					if (response == JOptionPane.YES_OPTION) {
						// Merging keeps the existing class: learning items are moved from the
						// imported id to the existing one, and the entry in addList is replaced so
						// callers see the class actually kept.
						if(data.getIdClass() != classDataKey){
            				changeIdToData(objectsToLearn, data.getIdClass(), classDataKey);
                        	addList.set(i, idClass.get(classDataKey));
                    	}
                	} else if (response == JOptionPane.NO_OPTION) {
						if(data.getIdClass() != classDataKey){
                    		changeIdToData(objectsToLearn, data.getIdClass(), classDataKey);
                    		addList.set(i, idClass.get(classDataKey));
                    	}
                    	// After Yes to All, every later name conflict is merged without asking
                    	// again.
                    	keepExisting = true;
                	} else if (response == JOptionPane.CANCEL_OPTION) {
						// Keeping both classes: when the imported id is already used, a copy gets
						// a fresh id from the global counter, which was set above to the largest
						// id in either list, so it cannot clash with either list.
						obj = idClass.get(data.getIdClass());
                    	if(obj != null){
							newData = new ClassData();
							newData.setName(data.getName());
							newData.setColor(data.getColor());
							newData.setMnemonic(data.getMnemonic());
							// The copy drops its mnemonic when it is already in use, so no two
							// classes share a shortcut key; a kept mnemonic is added to the key
							// list.
							if (isMnemonicExist(newData.getMnemonic(), key))
								newData.setMnemonic(null);
							else if (newData.getMnemonic() != null)
								key.add(newData.getMnemonic());
                        	currentList.add(newData);
                        	changeIdToData(objectsToLearn, data.getIdClass(), newData.getIdClass());
                        	addList.set(i, newData);
                    	}else{
                        	if(isMnemonicExist(data.getMnemonic(), key))
                            	data.setMnemonic(null);
                        	else if (data.getMnemonic() != null)
                            	key.add(data.getMnemonic());
                        	currentList.add(data);
                    	}
                	}
				} else {
					if(data.getIdClass() != classDataKey){
                    	changeIdToData(objectsToLearn, data.getIdClass(), classDataKey);
                    	addList.set(i, idClass.get(classDataKey));
                    }
				}
            } else {
                // No same name -> Add it, with a new ID if its ID is already used
                obj = idClass.get(data.getIdClass());
                // Same renumbering rule as a refused merge: an id collision yields a copy with a
                // new id and the learning items follow it; a free id keeps the imported object as
                // it is.
                if(obj != null){
					newData = new ClassData();
					newData.setName(data.getName());
					newData.setColor(data.getColor());
					newData.setMnemonic(data.getMnemonic());
					if (isMnemonicExist(newData.getMnemonic(), key))
						newData.setMnemonic(null);
					else if (newData.getMnemonic() != null)
						key.add(newData.getMnemonic());
                    currentList.add(newData);
                    changeIdToData(objectsToLearn, data.getIdClass(), newData.getIdClass());
                    addList.set(i, newData);
                }else{
                    if(isMnemonicExist(data.getMnemonic(), key))
                        data.setMnemonic(null);
                    else if (data.getMnemonic() != null)
                        key.add(data.getMnemonic());
                    currentList.add(data);
                }
            }
        }
    }

	/**
     * Change the id class of an data item to learn
     *
     * @param curObjectToLearn curObjectToLearn list
     * @param oldclassVal actual class id
     * @param newclassVal new class id
     */
    private static void changeIdToData(List<LearningItem> curObjectToLearn, int oldclassVal, int newclassVal) {
        // A null list means there are no learning items to update.
        if (curObjectToLearn != null) {
            for (int i = 0; i < curObjectToLearn.size(); i++) {
                LearningItem item = (LearningItem) curObjectToLearn.get(i);
                int classID = item.getClassID();
                if (oldclassVal == classID)
                    item.setClassID(newclassVal);
            }
        }
    }

    /**
     * Message to choose between merging two classes and keep the two class with different names and colors
     * @param name Name of the class in conflict
     * @return Selected option
     */
    private static int mergeClassesMessage(String name){
        // Initialise the variables
        int response;
        String message = "Two classes have the same name : ";
        Object[] options = {"Yes", "Yes to All", "No"};

        // Message
        response = JOptionPane.showOptionDialog(JMVisionWin.getInstance(),
                                                message + name +" !\nDo you want to merge them in one class ?",
                                                "Class Editor",
                                                JOptionPane.DEFAULT_OPTION,
                                                JOptionPane.WARNING_MESSAGE,
                                                null,
                                                options,
                                                options[0]);

        // Returns the selected option
        return response;
    }

    //***************************************************************************************************
    // UTILITY METHODES
    //***************************************************************************************************
    /**
     * Integrity check of current mnemonic
     */
    protected static boolean isMnemonicExist(String mnemonic, List<String> key) {
        // A null mnemonic counts as existing only when the list holds a null, which iniKeysList
        // never adds.
        if (key.contains(mnemonic))
            return true;
        return false;
    }

    /**
     * Check if some class are selected
     */
    protected boolean isNoComponentSelected(String title) {
        if (selctedModel.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "No class is selected !", title,
                JOptionPane.ERROR_MESSAGE);

            return true;
        }
        return false;
    }

    /**
     * Deletes the selected classes using selectedComponentItem method
     */
    protected void deleteSelectedComponents() {
        if (isNoComponentSelected("Delete Classes"))
            return;
        int response = JOptionPane.showConfirmDialog
                       (this,
                        "All the selected classes and the related objects will be deleted  !\n" +
                        "                   Do you want to continue ?", "Delete Component",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (response == JOptionPane.YES_OPTION) {
            List<ClassData> arraylist = getSelectedComponentItem();
            // to set all the classID of the selected objects
            ArrayList<Integer> listID = new ArrayList<Integer>(arraylist.size());

            for (int i = arraylist.size() - 1; i >= 0; i--) {
                ClassData componentData = arraylist.get(i);
                listID.add(componentData.getIdClass());
                key.remove(componentData.getMnemonic());
                classList.remove(componentData);

            }

            @SuppressWarnings("unchecked")
			List<Graphic> graphList = layer.getGraphics();
            // Walking backwards keeps the remaining indexes valid while graphics are removed from
            // the list being iterated.
            for (int i = graphList.size() - 1; i >= 0; i--) {
                Classable graph = (Classable) graphList.get(i);
                if (listID.contains(graph.getClassId()))
                    layer.removeGraphic((Graphic) graph);
            }
            layer.getShowDrawing().repaint();
            initializeList();
        }
    }

    /**
     * Method called when merge button is clicked
     */
    void merge() {
        if (!isNoComponentSelected("Classes Merging")) {
			MergeClassDialog mergeClassDialog = new MergeClassDialog(this);
			WinUtil.centerOnScreen(mergeClassDialog);
			mergeClassDialog.setVisible(true);
        }
    }

    /**
     * Method called when add button is clicked
     */
    void add() {
        // The id counter is reset before each new class, since other editors or imports may have
        // moved it.
        ClassData.setGlobalID(checkLastID(classList));
        showComponentDialog(new ClassData(), true, key);
        initializeList();
    }

    /**
     * Return the current class list
     */
    public List<ClassData> getComponentDataList() {
        return classList;
    }

    /**
     * Move the selected class on class place down if it is only one
     */
    void moveDown() {
        List<ClassData> arraylist = getSelectedComponentItem();
        if (arraylist.size() == 1) {
            int index = classList.indexOf(arraylist.get(0));
            // The last item cannot move down; the two set calls swap neighbours, and the selection
            // follows the moved class.
            if (index >= 0 && index < classList.size() - 1) {
                ClassData object = (ClassData) classList.set(index + 1, arraylist.
                    get(0));
                classList.set(index, object);
                initializeList();
                jList1.setSelectedIndex(index + 1);
            }
        }
    }

    /**
     * Move the selected class on class place up if it is only one
     */
    void moveUp() {
        List<ClassData> arraylist = getSelectedComponentItem();
        if (arraylist.size() == 1) {
            int index = classList.indexOf(arraylist.get(0));
            // The first item cannot move up.
            if (index > 0) {
                ClassData object = (ClassData) classList.set(index - 1, arraylist.
                    get(0));
                classList.set(index, object);
                initializeList();
                jList1.setSelectedIndex(index - 1);
            }
        }
    }

    public void setAddList(List<ClassData> data){
        addList = data;
    }
}
