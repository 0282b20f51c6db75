/*
 * Holds the application's settings in one static Properties table, read from and written to
 * JMicroVision.properties under JMVisionApp.APP_PATH, plus three in-memory lists of threshold
 * templates, grain separation templates and custom filters, each mirrored to its own gzipped XML
 * file through XmlSerializer. Startup goes through loadProperties, which reads the file, seeds
 * missing keys from the parallel PROPERTIES and VALUES arrays, handles the first run and applies
 * the stored look and feel; the boolean overload then reloads the three lists and the plugins.
 * Typed setProperty and getProperty variants convert values to and from text: colors as "#RRGGBB",
 * booleans as Y/N, boolean arrays as Y/N strings, locales as language_country_variant_. Changes
 * stay in memory until saveProperties writes the whole table back.
 */
package org.elrito.config;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;

import org.elrito.JMVisionApp;
import org.elrito.JMVisionWin;
import org.elrito.img.data.KernelData;
import org.elrito.img.seg.data.GrainSeparationTemplate;
import org.elrito.img.seg.data.ThresholdTemplate;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.RecentFileMenuItem;
import org.elrito.ui.GuiExecutor;
import org.elrito.ui.LookAndFeels;
import org.elrito.util.XmlSerializer;

/**
 * Manages JMicroVision.properties and data.
 *
 */
public class IniProps {

    private static final Logger LOGGER = Logger.getLogger(IniProps.class.getName());

    /**
     * Install directory, found once by searchJMVisionHome on the first getJMVisionHome call and
     * cached for the rest of the run.
     */
    private static String jmvisionHome = null;

    /**
     * Replaced by a new PluginInspector on every loadPlugins call, so it is null until loadPlugins
     * has run once.
     */
    public static PluginInspector plugins;

    /**
     * Digits of hex.
     */
    public static final char[] hexDigits
            = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
                'D', 'E', 'F'};

    /**
     * The single settings table read by every getter; loadProperties swaps in a new instance, so a
     * reference taken earlier through getProperties no longer sees later changes.
     */
    private static Properties defProps = new Properties();

    /**
     * These lists are final and handed out directly by the getters; the open and save methods
     * refill them with clear and addAll rather than replacing them, so callers holding a reference
     * see the new contents.
     */
    private static final List<ThresholdTemplate> threshTemplates = new ArrayList<>();
    private static final List<GrainSeparationTemplate> grainTemplates = new ArrayList<>();
    private static final List<KernelData> customFilters = new ArrayList<>();

    /**
     * properties name
     */
    public static final String JMVISION_PROPERTY_FILE = "JMicroVision.properties";
    /**
     * File names for the three lists, passed to XmlSerializer as given; the .gz suffix matches
     * gzipped XML.
     */
    public static final String CUSTOM_FILTERS_FILE = "filters.xml.gz";
    public static final String THRESH_TEMPLATE_FILE = "templates.xml.gz";
    public static final String GRAIN_TEMPLATE_FILE = "tempGrain.xml.gz";

    /**
     * Each P_ key below is paired with the default constant after it; a key is only seeded at load
     * time if it also sits in PROPERTIES with its default, converted to text, at the same index in
     * VALUES.
     */
    public static final String P_DIS_HANDLESIZE = "dis2handlesize";      //handle size
    public static final int DIS_HANDLESIZE = 6;

    public static final String P_DIS_BACKCOLOR = "dis2backcolor";      //back color
    public static final Color DIS_BACKCOLOR = Color.lightGray;

    public static final String P_DIS_OPACITY = "dis2opacity";      //opacity
    public static final float DIS_OPACITY = 1.0f;

    public static final String P_DIS_ANTIALIASING = "dis2antialiasing";      //anti-aliasing
    public static final boolean DIS_ANTIALIASING = false;

    public static final String P_DIS_INTERPOLATION = "dis2interpolation";      //interpolation quality
    public static final int DIS_INTERPOLATION = 0;

    public static final String P_DIS_AUTOMOVE = "dis2automove";      //auto move
    public static final boolean DIS_AUTOMOVE = false;

    public static final String P_DIS_THUMBLINECOLOR = "dis2thumblinecolor";      //thumbnail color
    public static final Color DIS_THUMBLINECOLOR = Color.red;

    public static final String P_DIS_THUMBLINEWIDTH = "dis2thumblinewidth";      //thumbnail line width
    public static final int DIS_THUMBLINEWIDTH = 1;

    public static final String P_DIS_THUMBWIDTH = "dis2thumbwidth";      //thumbnail width
    public static final int DIS_THUMBWIDTH = 150;

    public static final String P_DIS_POINTERCOLOR1 = "dis2pointerColor1";      //fore color
    public static final Color DIS_POINTERCOLOR1 = Color.black;

    public static final String P_DIS_POINTERCOLOR2 = "dis2pointerColor2";      //back color
    public static final Color DIS_POINTERCOLOR2 = Color.white;

    public static final String P_ZO_MAGWIDTH = "zo2magwidth";      //magnifier dialog width
    public static final int ZO_MAGWIDTH = 200;

    public static final String P_ZO_MAGHEIGHT = "zo2magheight";      //magnifier dialog height
    public static final int ZO_MAGHEIGHT = 200;

    public static final String P_ZO_CONSTRAIN = "zo2constrain";      //constrains window size
    public static final boolean ZO_CONSTRAIN = true;

    public static final String P_ZO_LINEWIDTH = "zo2linewidth";      //line width of the zoom rectangle
    public static final int ZO_LINEWIDTH = 1;

    public static final String P_ZO_LINECOLOR = "zo2linecolor";      //line color of the zoom rectangle
    public static final Color ZO_LINECOLOR = Color.GREEN;

    public static final String P_ZO_INTERPOLATIONTYPE = "zo2interpolationtype";      //set smoothing
    public static final int ZO_INTERPOLATIONTYPE = 1;

    public static final String P_ZO_ROUNDSHAPE = "zo2roundShape";      //round shape
    public static final boolean ZO_ROUNDSHAPE = false;

    public static final String P_CAL_KEEPPOS = "cal2keepPos";      //keep position
    public static final boolean CAL_KEEPPOS = false;

    public static final String P_CAL_MAXLENGTH = "cal2maxlength";      //max length
    public static final int CAL_MAXLENGTH = 200;

    public static final String P_CAL_UPYAXIS = "cal2upyaxis";      //y axis pointing up
    public static final boolean CAL_UPYAXIS = false;

    public static final String P_NOTE_LINEWIDTH = "note2linewidth";      //width of the note rectangle
    public static final int NOTE_LINEWIDTH = 2;

    public static final String P_NOTE_LINECOLOR = "note2linecolor";      //color of the note rectangle
    public static final Color NOTE_LINECOLOR = new Color(255, 255, 51);

    public static final String P_NOTE_SELECTMEASURES = "note2SelectMeasures";      //note select measures
    /**
     * Stored as one Y/N character per entry, so this default becomes "YYYYYYYY"; readers must call
     * getPropertyArrayBool with length 8, since any other length yields all false.
     */
    public static final boolean[] NOTE_SELECTMEASURES
            = {true, true, true, true, true, true, true, true};

    public static final String P_MEAS1D_LINEWIDTH = "meas1D2linewidth";      //line width of the 1D measure
    public static final int MEAS1D_LINEWIDTH = 2;

    public static final String P_MEAS1D_LINECOLOR = "meas1D2linecolor";      //line color of the 1D measure
    public static final Color MEAS1D_LINECOLOR = new Color(255, 0, 0);

    public static final String P_MEAS1D_SELECTMEASURES = "meas1D2SelectMeasures";      //1D measure select measures
    public static final boolean[] MEAS1D_SELECTMEASURES
            = {true, true, true, true, true, true, true, true, true, true, true, true};

    public static final String P_MEAS2D_LINEWIDTH = "meas2D2linewidth";      //line width of the 2D measure
    public static final int MEAS2D_LINEWIDTH = 1;

    public static final String P_MEAS2D_LINECOLOR = "meas2D2linecolor";      //line color of the 2D measure
    public static final Color MEAS2D_LINECOLOR = new Color(0, 255, 0);

    public static final String P_MEAS2D_FILLED = "meas2D2filled";      //2D measure is filled
    public static final boolean MEAS2D_FILLED = false;

    public static final String P_MEAS2D_SELECTMEASURES = "meas2D2SelectMeasures";      //2D measure select measures
    public static final boolean[] MEAS2D_SELECTMEASURES
            = {true, true, true, true, true, true, true, true, true, true, true, true, true};

    public static final String P_OBJ_LINEWIDTH = "obj2linewidth";      //line width of the object
    public static final int OBJ_LINEWIDTH = 1;

    public static final String P_OBJ_FILLED = "obj2filled";      //Object is filled
    public static final boolean OBJ_FILLED = false;

    public static final String P_OBJ_SELECTMEASURES = "obj2SelectMeasures";      //Object select measures
    /**
     * Default has 39 entries and is stored as a 39-character Y/N string; the reader must pass the
     * same length.
     */
    public static final boolean[] OBJ_SELECTMEASURES
            = {false, false, false, false, false, false, true, true, false, false, false,
        false, true, true, true, true, true, true, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, true, true, true,
        true, true, true, true};

    public static final String P_PT_GRIDTYPE = "pt2gridtype";
    /**
     * Not a compile-time constant: the id is taken from Grid.Type.RANDOM while this class is
     * initialised.
     */
    public static final int PT_GRIDTYPE = Grid.Type.RANDOM.getId();

    public static final String P_PT_FILLED = "pt2filled";
    public static final boolean PT_FILLED = true;

    public static final String P_PT_FIXWIDTH = "pt2fixwidth";
    public static final int PT_FIXWIDTH = 10;

    public static final String P_PT_BORDERLINEWIDTH = "pt2borderlinewidth";
    public static final int PT_BORDERLINEWIDTH = 2;

    public static final String P_PT_LIMITPOINT = "pt2limitPoint";
    public static final boolean PT_LIMITPOINT = false;

    public static final String P_PT_LIMITCOUNT = "pt2limitCount";
    public static final int PT_LIMITCOUNT = 250;

    public static final String P_PT_POINTERCOLOR1 = "pt2pointerColor1";      //fore color
    public static final Color PT_POINTERCOLOR1 = Color.black;

    public static final String P_PT_POINTERCOLOR2 = "pt2pointerColor2";      //back color
    public static final Color PT_POINTERCOLOR2 = Color.yellow;

    public static final String P_PR_LINEWIDTH = "pr2lineWidth";
    public static final int PR_LINEWIDTH = 1;

    public static final String P_UI_LOOK = "UILookFeel";
    public static final String UI_LOOK = "org.pushingpixels.substance.api.skin.SubstanceSaharaLookAndFeel";

    public static final String P_LOCALE = "locale";
    /**
     * Stored through localeToText, so this default is written as "en___".
     */
    public static final Locale LOCALE = Locale.ENGLISH;

    public static final String P_RECENT1 = "recent1";      //recents files
    /**
     * Recent-file defaults are empty strings, so the seeding loop in loadProperties skips them and
     * the keys only appear once a file is recorded.
     */
    public static final String RECENT1 = "";

    public static final String P_RECENT2 = "recent2";
    public static final String RECENT2 = "";

    public static final String P_RECENT3 = "recent3";
    public static final String RECENT3 = "";

    public static final String P_RECENT4 = "recent4";
    public static final String RECENT4 = "";

    public static final String P_RECENT5 = "recent5";
    public static final String RECENT5 = "";

    public static final String P_RECENT6 = "recent6";
    public static final String RECENT6 = "";

    public static final String P_RECENT7 = "recent7";
    public static final String RECENT7 = "";

    public static final String P_RECENT8 = "recent8";
    public static final String RECENT8 = "";

    public static final String P_RECENT9 = "recent9";
    public static final String RECENT9 = "";

    public static final String P_RECENT10 = "recent10";
    public static final String RECENT10 = "";

    /**
     * Maps slot index 0 to 9 to the keys recent1 to recent10; updateRecentFiles and getRecentFiles
     * walk indexes 0 to size()-1 and need them contiguous.
     */
    public static final HashMap<Integer, String> recents = new HashMap<>(10);

    static {
        recents.put(0, P_RECENT1);
        recents.put(1, P_RECENT2);
        recents.put(2, P_RECENT3);
        recents.put(3, P_RECENT4);
        recents.put(4, P_RECENT5);
        recents.put(5, P_RECENT6);
        recents.put(6, P_RECENT7);
        recents.put(7, P_RECENT8);
        recents.put(8, P_RECENT9);
        recents.put(9, P_RECENT10);
    }

    /**
     * Must stay in the same order and length as VALUES, because loadProperties pairs the two
     * arrays by index.
     */
    private static final String[] PROPERTIES = {P_DIS_HANDLESIZE, P_DIS_BACKCOLOR,
        P_DIS_OPACITY, P_DIS_ANTIALIASING, P_DIS_INTERPOLATION, P_DIS_AUTOMOVE,
        P_DIS_THUMBLINECOLOR, P_DIS_THUMBLINEWIDTH, P_DIS_THUMBWIDTH,
        P_DIS_POINTERCOLOR1, P_DIS_POINTERCOLOR2, P_ZO_MAGWIDTH, P_ZO_MAGHEIGHT,
        P_ZO_CONSTRAIN, P_ZO_LINEWIDTH, P_ZO_LINECOLOR, P_ZO_INTERPOLATIONTYPE,
        P_ZO_ROUNDSHAPE, P_CAL_KEEPPOS, P_CAL_MAXLENGTH, P_CAL_UPYAXIS,
        P_NOTE_LINEWIDTH, P_NOTE_LINECOLOR, P_NOTE_SELECTMEASURES, P_MEAS1D_LINEWIDTH,
        P_MEAS1D_LINECOLOR, P_MEAS1D_SELECTMEASURES, P_MEAS2D_LINEWIDTH, P_MEAS2D_LINECOLOR,
        P_MEAS2D_FILLED, P_MEAS2D_SELECTMEASURES, P_OBJ_LINEWIDTH, P_OBJ_FILLED, P_OBJ_SELECTMEASURES,
        P_PT_GRIDTYPE, P_PT_FILLED, P_PT_FIXWIDTH, P_PT_BORDERLINEWIDTH, P_PT_LIMITPOINT,
        P_PT_LIMITCOUNT, P_PT_POINTERCOLOR1, P_PT_POINTERCOLOR2,
        P_PR_LINEWIDTH, P_UI_LOOK, P_LOCALE,
        P_RECENT1, P_RECENT2, P_RECENT3, P_RECENT4, P_RECENT5,
        P_RECENT6, P_RECENT7, P_RECENT8, P_RECENT9, P_RECENT10};

    /**
     * Built during class initialisation by calling c2hex, which reads hexDigits; that array is
     * declared earlier and so already filled, whereas moving it below this field would leave it
     * null when c2hex runs.
     */
    private static final String[] VALUES = {String.valueOf(DIS_HANDLESIZE), c2hex(DIS_BACKCOLOR),
        String.valueOf(DIS_OPACITY), boolToText(DIS_ANTIALIASING),
        String.valueOf(DIS_INTERPOLATION), boolToText(DIS_AUTOMOVE),
        c2hex(DIS_THUMBLINECOLOR), String.valueOf(DIS_THUMBLINEWIDTH),
        String.valueOf(DIS_THUMBWIDTH), c2hex(DIS_POINTERCOLOR1),
        c2hex(DIS_POINTERCOLOR2), String.valueOf(ZO_MAGWIDTH), String.valueOf(ZO_MAGHEIGHT),
        boolToText(ZO_CONSTRAIN), String.valueOf(ZO_LINEWIDTH), c2hex(ZO_LINECOLOR),
        String.valueOf(ZO_INTERPOLATIONTYPE), boolToText(ZO_ROUNDSHAPE), boolToText(CAL_KEEPPOS),
        String.valueOf(CAL_MAXLENGTH), boolToText(CAL_UPYAXIS), String.valueOf(NOTE_LINEWIDTH),
        c2hex(NOTE_LINECOLOR), boolToText(NOTE_SELECTMEASURES), String.valueOf(MEAS1D_LINEWIDTH),
        c2hex(MEAS1D_LINECOLOR), boolToText(MEAS1D_SELECTMEASURES), String.valueOf(MEAS2D_LINEWIDTH),
        c2hex(MEAS2D_LINECOLOR), boolToText(MEAS2D_FILLED), boolToText(MEAS2D_SELECTMEASURES),
        String.valueOf(OBJ_LINEWIDTH), boolToText(OBJ_FILLED), boolToText(OBJ_SELECTMEASURES),
        String.valueOf(PT_GRIDTYPE), boolToText(PT_FILLED), String.valueOf(PT_FIXWIDTH),
        String.valueOf(PT_BORDERLINEWIDTH), boolToText(PT_LIMITPOINT), String.valueOf(PT_LIMITCOUNT),
        c2hex(PT_POINTERCOLOR1), c2hex(PT_POINTERCOLOR2),
        String.valueOf(PR_LINEWIDTH), UI_LOOK, localeToText(LOCALE),
        RECENT1, RECENT2, RECENT3, RECENT4, RECENT5,
        RECENT6, RECENT7, RECENT8, RECENT9,
        RECENT10};

    /**
     * Private constructor.
     */
    private IniProps() {
    }

    /**
     * Changes the in-memory value only; it reaches the file on the next saveProperties call.
     */
    public static void resetLookSettings() {
        setProperty(P_UI_LOOK, UI_LOOK);
    }

    /**
     * Stores the default locale as "en___"; like the look reset, nothing is written until
     * saveProperties.
     */
    public static void resetLocaleSettings() {
        setProperty(P_LOCALE, LOCALE);
    }

    public static List<KernelData> getCustomFiltersList() {
        return customFilters;
    }

    public static List<ThresholdTemplate> getTheshTemplatesList() {
        return threshTemplates;
    }

    public static List<GrainSeparationTemplate> getGrainTemplatesList() {
        return grainTemplates;
    }

    /**
     * Both combo box builders share getJComboBoxTemplatesList, so each list gets the same leading
     * "none" entry.
     */
    public static JComboBox getJComboBoxTheshTemplatesList() {
        return getJComboBoxTemplatesList(threshTemplates);
    }

    public static JComboBox getJComboBoxGrainTemplatesList() {
        return getJComboBoxTemplatesList(grainTemplates);
    }

    /**
     * Takes a snapshot of the list through toArray, so later changes to the list do not show in
     * the box.
     */
    private static JComboBox getJComboBoxTemplatesList(List list) {
        JComboBox templates = new JComboBox<>(list.toArray());
        // Putting "none" at index 0 shifts every template down by one, so a selected index n
        // points to list element n-1.
        templates.insertItemAt("none", 0);
        return templates;
    }

    public static void openCustomFiltersList() {
        // A null result leaves the current filters untouched; otherwise the shared list is
        // refilled in place.
        List<KernelData> list = XmlSerializer.openArrayList(CUSTOM_FILTERS_FILE, KernelData.class);
        if (list != null) {
            customFilters.clear();
            customFilters.addAll(list);
        }
    }

    /**
     * Same pattern as openCustomFiltersList: the shared list is only refilled when the file yields
     * a non-null list.
     */
    public static void openThreshTemplatesList() {
        List<ThresholdTemplate> list = XmlSerializer.openArrayList(THRESH_TEMPLATE_FILE, ThresholdTemplate.class);
        if (list != null) {
            threshTemplates.clear();
            threshTemplates.addAll(list);
        }
    }

    /**
     * Refills the shared grain template list in place, only when XmlSerializer returns a non-null
     * list.
     */
    public static void openGrainTemplatesList() {
        List<GrainSeparationTemplate> list = XmlSerializer.openArrayList(GRAIN_TEMPLATE_FILE,
                GrainSeparationTemplate.class);
        if (list != null) {
            grainTemplates.clear();
            grainTemplates.addAll(list);
        }
    }

    public static void saveCustomFiltersList(List<KernelData> list) {
        // The file is written first; the shared list is then brought in line with what was saved.
        XmlSerializer.saveObject(list, CUSTOM_FILTERS_FILE);
        // The equals check also skips the case where the caller passes the shared list itself,
        // where clear would empty it and addAll would then add nothing back.
        if (list != null && !list.equals(customFilters)) {
            customFilters.clear();
            customFilters.addAll(list);
        }
    }

    public static void saveThreshTemplatesList(List<ThresholdTemplate> list) {
        // Writes the file, then syncs the shared list unless the argument is null or already equal
        // to it.
        XmlSerializer.saveObject(list, THRESH_TEMPLATE_FILE);
        if (list != null && !list.equals(threshTemplates)) {
            threshTemplates.clear();
            threshTemplates.addAll(list);
        }
    }

    public static void saveGrainTemplatesList(List<GrainSeparationTemplate> list) {
        // Writes the file, then syncs the shared list unless the argument is null or already equal
        // to it.
        XmlSerializer.saveObject(list, GRAIN_TEMPLATE_FILE);
        if (list != null && !list.equals(grainTemplates)) {
            grainTemplates.clear();
            grainTemplates.addAll(list);
        }
    }

    /**
     * Saves properties in the properties file.
     */
    public static void saveProperties() {
        // Writes every key in the table, with the application name and version as the header
        // comment that Properties.store puts above the entries.
        File f = new File(JMVisionApp.APP_PATH, JMVISION_PROPERTY_FILE);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            defProps.store(fos, JMVisionApp.APP_NAME_AND_VERSION);
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers cannot tell whether the save
            // succeeded.
            LOGGER.log(Level.SEVERE, "Cannot save " + f.getPath(), e);
        }

    }

    /**
     * Loads properties from the properties file when reload is set or nothing
     * is loaded yet, then the templates, filters and plugins.
     *
     * @param reload
     */
    public static void loadProperties(boolean reload) {
        // The file is read only when asked to reload or when the table is still empty; the three
        // lists and the plugins below are reopened on every call.
        if (reload || defProps.size() == 0) {
            loadProperties();
        }
        openThreshTemplatesList();
        openGrainTemplatesList();
        openCustomFiltersList();

        loadPlugins();
    }

    /**
     * Load all plugins in JMicroVision.home/plugins
     *
     */
    public static void loadPlugins() {
        // Plugins are looked up in a plugins folder under the directory found by getJMVisionHome.
        String homeDir = IniProps.getJMVisionHome() + File.separator + "plugins";
        plugins = new PluginInspector(homeDir);
        // The loop starts at index 1, so the first name in getPluginsName is not logged.
        for (int i = 1; i < plugins.getPluginsName().length; i++) {
            LOGGER.log(Level.INFO, "Load plugin: {0}", plugins.getPluginsName()[i]);
        }

    }

    /**
     * Loads properties from the properties file.
     */
    public static boolean loadProperties() {
        LOGGER.info("Loading JMicroVision.properties...");

        // Sets English as the JVM and Swing component default before reading; later
        // Locale.getDefault calls in this method therefore return English.
        Locale.setDefault(Locale.ENGLISH);
        JComponent.setDefaultLocale(Locale.ENGLISH);

        // True only when the properties file did not exist, which triggers the first-run setup
        // below and is the method's result.
        boolean firstTime = false;
        // A fresh table is created before reading, so keys set earlier in memory and not saved are
        // dropped on reload.
        defProps = new Properties();
        File f = new File(JMVisionApp.APP_PATH, JMVISION_PROPERTY_FILE);
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                defProps.load(fis);
            } catch (Exception e) {
                // A read error is logged and loading continues, leaving whatever was read and
                // letting the defaults below fill the rest.
                LOGGER.log(Level.SEVERE, "Loading properties", e);
            }
        } else {
            firstTime = true;
            // On first run the license dialog must be accepted; declining ends the JVM with status
            // -1 before any file is written.
            if (!LicDialog.accept()) {
                System.exit(-1);
            }
        }
        // Seeds each key that is absent from the file with its default, so saving later writes the
        // new keys; empty defaults such as the recent slots are skipped.
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (VALUES[i].length() > 0) {
                checkProperty(PROPERTIES[i], VALUES[i]);
            }
        }

        String look = null;
        // Whether the Substance look-and-feel family could be installed decides which look the
        // first run stores.
        boolean substance = LookAndFeels.installSubstanceLookAndFeels();

        if (firstTime) {
            // Because the default was set to English at the start of this method, this stores
            // "en___" and applies English.
            setProperty(P_LOCALE, Locale.getDefault());
            LocaleSetting.applyLocalSetting(Locale.getDefault());
            if (substance) {
                // With Substance available, a Mac gets the Aqua look and other systems get
                // UI_LOOK; without it, the platform's system look is used.
                if (JMVisionApp.OPERATING_SYSTEM.startsWith("mac")) {
                    look = "com.apple.laf.AquaLookAndFeel";
                } else {
                    look = UI_LOOK;
                }
            } else {
                look = UIManager.getSystemLookAndFeelClassName();
            }
            setProperty(P_UI_LOOK, look);
            // The parent folder is created so saveProperties can write the new file on first run.
            f.getParentFile().mkdirs();
            saveProperties();
        }

        // Read after first-run setup so a freshly chosen look is the one applied; a failure only
        // prints a message and startup goes on.
        final String finalLafClassName = getProperty(P_UI_LOOK);
        Runnable runnable = () -> {
            try {
                LookSetting.setLookAndFeel(finalLafClassName);
            } catch (Exception e) {
                System.err.println("The Look and Feel (" + finalLafClassName + ") can not be applied");
            }
        };
        // Blocks until GuiExecutor has run the look-and-feel change, so code after this method
        // sees it in place.
        GuiExecutor.instance().invokeAndWait(runnable);

        return firstTime;

    }

    /**
     * If the property exists, return, else set default and return this puts key
     * the file if it is not present
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private static String checkProperty(String key, String defaultValue) {
        // Keeps an existing value and only writes the default when the key is missing, e.g. a file
        // without dis2handlesize gains dis2handlesize=6.
        String result = null;
        result = defProps.getProperty(key, defaultValue);
        defProps.setProperty(key, result);
        return result;
    }

    /**
     * Sets a property with String
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, String value) {
        // Guards against a null table, creating an empty one so setters can run before any load.
        if (defProps == null) {
            defProps = new Properties();
        }
        defProps.setProperty(key, value);
    }

    /**
     * Updates recent files.
     *
     * @param path
     */
    public static synchronized void updateRecentFiles(String path) {
        // Looks for the path among the ten slots, comparing exactly as stored.
        for (int i = 0; i < recents.size(); i++) {
            if (getProperty(recents.get(i)).equals(path)) {
                // When the path is already first nothing moves and the menu is not refreshed.
                if (i > 0) {
                    // Shifts the entries above the match down by one, overwriting the match: with
                    // slots A,B,C and path C found at index 2, slot 2 becomes B, slot 1 becomes A,
                    // then slot 0 gets C, giving C,A,B.
                    for (int j = i; j > 0; j--) {
                        defProps.setProperty(recents.get(j), getProperty(recents.get(j - 1)));
                    }
                    defProps.setProperty(P_RECENT1, path);
                    JMVisionWin.getInstance().updateRecentFilesMenuItem();
                }
                return;
            }
        }
        if (defProps == null) {
            defProps = new Properties();
        }
        // For a new path every slot moves down one, the tenth entry is dropped and the path goes
        // first: A,B,C becomes D,A,B,C.
        for (int i = recents.size() - 1; i > 0; i--) {
            defProps.setProperty(recents.get(i), getProperty(recents.get(i - 1)));
        }
        defProps.setProperty(P_RECENT1, path);
        JMVisionWin.getInstance().updateRecentFilesMenuItem();
    }

    /**
     * Returns a List of recent files.
     *
     * @return
     */
    public static synchronized List<RecentFileMenuItem> getRecentFiles() {
        // Returns menu items in slot order, most recent first, skipping slots that are empty or
        // blank.
        ArrayList<RecentFileMenuItem> recentFiles = new ArrayList<>();

        if (defProps != null) {
            for (int i = 0; i < recents.size(); i++) {
                String recentFile = getProperty(recents.get(i));
                if (recentFile != null && !recentFile.trim().equals("")) {
                    recentFiles.add(new RecentFileMenuItem(recentFile));
                }
            }
        }
        return recentFiles;
    }

    /**
     * Returns the last file path.
     *
     * @return
     */
    public static synchronized String getLastRecentFile() {
        // Null only when no table exists; with a table and nothing recorded the result is an empty
        // string.
        String file = null;
        if (defProps != null) {
            file = getProperty(P_RECENT1);
        }
        return file;
    }

    /**
     * Sets a property with boolean array
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, boolean[] value) {
        // Stored as one Y/N per element, e.g. {true,false,true} becomes "YNY".
        setProperty(key, boolToText(value));
    }

    /**
     * Sets a property with Locale
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, Locale value) {
        // Stored through localeToText with three trailing-underscore parts, e.g. French France
        // becomes "fr_FR__".
        setProperty(key, localeToText(value));
    }

    /**
     * Sets a property with boolean
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, boolean value) {
        // Matches boolToText and getPropertyBool, which treats only an exact "Y" as true.
        setProperty(key, value ? "Y" : "N");
    }

    /**
     * Sets a property with int
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * Sets a property with double
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, double value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * Sets a property with float
     *
     * @param key
     * @param value
     */
    public static void setProperty(String key, float value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * Sets a property with Color
     *
     * @param key
     * @param c
     */
    public static void setProperty(String key, Color c) {
        // Stored as "#RRGGBB" without alpha, which getPropertyColor decodes again.
        setProperty(key, c2hex(c));
    }

    /**
     * Returns a property with String
     *
     * @param key
     * @return String
     */
    public static String getProperty(String key) {
        // Never returns null: a null key, a missing key and an empty value all give "".
        if (key == null) {
            return "";
        }

        String retStr = defProps.getProperty(key, "");

        if (retStr == null || retStr.length() == 0) {
            return "";
        } else {
            return retStr;
        }
    }

    /**
     * Returns a property with boolean
     *
     * @param key
     * @return boolean
     */
    public static boolean getPropertyBool(String key) {
        // The comparison is case sensitive, so "y" reads as false here, unlike
        // getPropertyArrayBool which ignores case.
        return getProperty(key).equals("Y");
    }

    /**
     * Returns a property with boolean array of length n
     *
     * @param key
     * @param length
     * @return
     */
    public static boolean[] getPropertyArrayBool(String key, int length) {
        // Starts all false; a null key, missing or empty value, or a stored string whose length
        // differs from length returns this all-false array unchanged.
        boolean[] val = new boolean[length];
        if (key == null) {
            return val;
        }
        String retStr = defProps.getProperty(key);

        if (retStr == null || retStr.length() == 0) {
            return val;
        } else {
            char[] c = retStr.toCharArray();
            if (c.length != val.length) {
                return val;
            }
            for (int i = 0; i < c.length; i++) {
                // Each character maps to one flag, e.g. "YNy" with length 3 gives true, false,
                // true.
                val[i] = String.valueOf(c[i]).equalsIgnoreCase("Y");
            }
        }
        return val;
    }

    /**
     * Returns a property with Locale
     *
     * @param key
     * @return
     */
    public static Locale getPropertyLocale(String key) {
        if (key == null) {
            return LOCALE;
        }
        String retStr = defProps.getProperty(key);

        if (retStr == null || retStr.length() == 0) {
            return LOCALE;
        } else {
            // Splits on '_' and keeps only parts that end with an underscore, which is why
            // localeToText ends each part with one: "en___" yields "en", "" and "".
            char[] c = retStr.toCharArray();
            String[] val = new String[3];
            StringBuilder buffer = new StringBuilder();
            int k = 0;
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '_') {
                    val[k] = buffer.toString();
                    buffer = new StringBuilder();
                    k++;
                } else {
                    buffer.append(c[i]);
                }
            }
            // Builds the locale from language, country and variant, e.g. "fr_FR__" gives French
            // France with no variant.
            return new Locale(val[0], val[1], val[2]);
        }
    }

    /**
     * Returns a property with int
     *
     * @param key
     * @return int
     */
    public static int getPropertyInt(String key) {
        // Falls back to 1 for a null key, a missing or empty value, or text that Integer.parseInt
        // rejects.
        if (key == null) {
            return 1;
        }
        String retStr = defProps.getProperty(key);

        if (retStr == null || retStr.length() == 0) {
            return 1;
        } else {
            try {
                return Integer.parseInt(retStr);
            } catch (NumberFormatException ex) {
                return 1;
            }
        }
    }

    /**
     * Returns a property with double
     *
     * @param key
     * @return double
     */
    public static double getPropertyDouble(String key) {
        // Falls back to 1.0 for a null key, a missing or empty value, or text that
        // Double.parseDouble rejects.
        if (key == null) {
            return 1.0d;
        }
        String retStr = defProps.getProperty(key);

        if (retStr == null || retStr.length() == 0) {
            return 1.0d;
        } else {
            try {
                return Double.parseDouble(retStr);
            } catch (NumberFormatException ex) {
                return 1.0d;
            }
        }
    }

    /**
     * Returns a property with float
     *
     * @param key
     * @return float
     */
    public static float getPropertyFloat(String key) {
        // Falls back to 1.0 for a null key, a missing or empty value, or text that
        // Float.parseFloat rejects.
        if (key == null) {
            return 1.0f;
        }
        String retStr = defProps.getProperty(key);

        if (retStr == null || retStr.length() == 0) {
            return 1.0f;
        } else {
            try {
                return Float.parseFloat(retStr);
            } catch (NumberFormatException ex) {
                return 1.0f;
            }
        }

    }

    /**
     * Returns a property with Color
     *
     * @param key
     * @return Color
     */
    public static Color getPropertyColor(String key) {
        // getInt returns 2730 when the key is missing or its value cannot be decoded, and that
        // result is turned into mid gray (128,128,128).
        int i = getInt(key, 2730);
        if (i == 2730) {
            return new Color(128, 128, 128);
        }
        // Splits the decoded value into its bytes: "#FF8000" decodes to 16744448, giving red 255,
        // green 128 and blue 0.
        return new Color((i >> 16) & 0xFF, (i >> 8) & 0xFF, i & 0xFF);
    }

    /**
     * Returns an int from a Properties file.
     *
     * @param key
     * @param defaultValue
     * @return int
     */
    private static int getInt(String key, int defaultValue) {
        // Integer.decode accepts the "#" prefix written by c2hex as well as "0x" and decimal text;
        // anything else falls back to defaultValue.
        String s = defProps.getProperty(key);
        if (s != null) {
            try {
                return Integer.decode(s);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Converts a Color into a hex representation of that color.
     *
     * @param c
     * @return String
     */
    private static String c2hex(Color c) {
        // getRGB includes alpha in the top byte; the loop writes only the low six hex digits from
        // the right, so alpha is dropped: Color.red (0xFFFF0000) becomes "#FF0000".
        int i = c.getRGB();
        char[] buf7 = new char[7];
        buf7[0] = '#';
        int pos = 6;
        while (pos >= 1) {
            buf7[pos] = hexDigits[i & 0xF];
            i >>>= 4;
            pos--;
        }
        return new String(buf7);
    }

    /**
     * Converts an array of booleans to String.
     *
     * @param value
     * @return String
     */
    private static String boolToText(boolean[] value) {
        StringBuilder text = new StringBuilder();
        for (boolean b : value) {
            text.append(b ? 'Y' : 'N');
        }
        return text.toString();
    }

    /**
     * Converts Locale to String.
     *
     * @param value
     * @return String
     */
    private static String localeToText(Locale value) {
        // Ends with an underscore so getPropertyLocale, which only keeps parts closed by '_',
        // recovers the variant too; Locale.ENGLISH gives "en___".
        return value.getLanguage() + "_" + value.getCountry() + "_" + value.getVariant() + "_";
    }

    /**
     * Converts boolean to String.
     *
     * @param value
     * @return String
     */
    private static String boolToText(boolean value) {
        return value ? "Y" : "N";
    }

    /**
     * Returns properties.
     *
     * @return Properties
     */
    public static Properties getProperties() {
        // Returns the live table, not a copy; writes through it act like setProperty, but it is
        // replaced when loadProperties runs again.
        return defProps;
    }

    /**
     * Returns attributes as a String
     *
     * @return String
     */
    public static String getAsString() {
        StringBuilder buf = new StringBuilder("Ini - ");
        // Key order follows the table's internal order, so the text is not sorted.
        Enumeration e = defProps.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            buf.append(key).append("=");
            buf.append(getProperty(key)).append("; ");
        }
        return buf.toString();
    }

    /**
     * Returns jmvision.home.
     *
     * @return String
     */
    public static String getJMVisionHome() {
        // Searched once; later calls reuse the cached value even if the working directory changes.
        if (jmvisionHome == null) {
            jmvisionHome = searchJMVisionHome();
        }
        return jmvisionHome;
    }

    /**
     * Search jmvision.home
     *
     * @return String
     */
    private static String searchJMVisionHome() {
        // A missing user.dir is treated as an empty path, so the jar check below then looks for
        // JMicroVision.jar relative to the current directory.
        String workingDir = System.getProperty("user.dir");

        if (workingDir == null) {
            workingDir = "";
        }

        // When the jar sits in the working directory, that directory is the home and the class
        // path is not consulted.
        File memFile = new File(workingDir + File.separator + "JMicroVision.jar");
        if (!memFile.exists()) {
            String sep = System.getProperty("path.separator");
            String cp = System.getProperty("java.class.path").trim();
            // Splits the class path with the platform separator (":" or ";") and takes the first
            // entry ending with the jar name.
            String[] tab = cp.split(sep);
            for (String s : tab) {
                String mainJar = "JMicroVision.jar";
                if (s != null && tab.length > 0 && s.endsWith(mainJar)) {
                    if (s.endsWith(File.separator + mainJar)) {
                        mainJar = File.separator + mainJar;
                    }
                    // Removes the jar name, with its leading separator when present:
                    // "/opt/jmv/JMicroVision.jar" gives "/opt/jmv", and a bare "JMicroVision.jar"
                    // gives an empty string.
                    return s.replaceFirst(Pattern.quote(mainJar), "");
                }
            }
        } else {
            return workingDir;
        }
        // With no matching class path entry, the working directory is used as the home.
        return workingDir;
    }

}
