/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

/**
 * What the labels of the pie slices show.
 */
public class PieLabelAppearance extends Appearance {

    /**
     * Texts of the formats 0..5: none, percentage, value, slice label, slice label and
     * percentage, slice label and value (the tokens are those of TooltipAppearance, with
     * &lt;PERCENT_VALUE:pattern&gt; for the slice's share in percent).
     */
    private static final String[] FORMATS = {null, "<PERCENT_VALUE:0.00>%", "<DATA_VALUE:0.00>",
            "<ITEM_LABEL>", "<ITEM_LABEL>\n<PERCENT_VALUE:0.00>%", "<ITEM_LABEL>\n<DATA_VALUE:0.00>"};

    private String format;

    PieLabelAppearance(String format) {
        this.format = format;
    }

    /** One of the formats 0..5 (see FORMATS); another value leaves the format as it is. */
    public void setFormat(int index) {
        if (index >= 0 && index < FORMATS.length) {
            format = FORMATS[index];
            fireChange();
        }
    }

    /** The label text with its tokens; null: no labels. */
    public String getFormatText() {
        return format;
    }
}
