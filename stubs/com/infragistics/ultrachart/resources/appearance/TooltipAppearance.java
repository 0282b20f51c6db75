/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

/**
 * The text shown when the mouse rests on a data point. The format may hold the tokens
 * &lt;DATA_COLUMN&gt; (index of the column), &lt;ITEM_LABEL&gt; (label of the column),
 * &lt;DATA_VALUE&gt; and &lt;DATA_VALUE:pattern&gt; (the value, with a java.text.DecimalFormat
 * pattern); "\n" starts a new line.
 */
public class TooltipAppearance {

    private final String format;

    /**
     * @param format the text with its tokens; null: the chart's default text
     * @param flags  options of the original library that this replacement does not draw
     */
    public TooltipAppearance(Object font, Object fontColor, Object backColor, Object borderColor,
            Object ownerDraw, Object reserved, String format, int flags) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
