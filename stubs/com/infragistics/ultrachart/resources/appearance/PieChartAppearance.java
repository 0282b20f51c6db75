/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

import java.awt.Color;

import javax.swing.event.ChangeListener;

/**
 * Look of a pie chart: the colour behind the slice labels, their text, and whether they are drawn
 * on the slices or beside the pie.
 */
public class PieChartAppearance extends Appearance {

    private final Color labelBackColor;
    private final PieLabelAppearance labels;
    private boolean labelsOnPie;

    /**
     * @param labelBackColor colour behind the slice labels
     * @param labelFormat    text of the slice labels, with the tokens of TooltipAppearance
     * @param startAngle     options of the original library that this replacement does not draw,
     *                       like the objects passed as null, thickness and flags
     */
    public PieChartAppearance(Color labelBackColor, Object font, Object fontColor, String labelFormat,
            Object borderColor, int startAngle, int thickness, long flags) {
        this.labelBackColor = labelBackColor;
        this.labels = new PieLabelAppearance(labelFormat);
    }

    public PieLabelAppearance getLabels() {
        return labels;
    }

    public void setLabelsOnPie(boolean onPie) {
        labelsOnPie = onPie;
        fireChange();
    }

    public boolean isLabelsOnPie() {
        return labelsOnPie;
    }

    public Color getLabelBackColor() {
        return labelBackColor;
    }

    /** Also listens to the changes of the labels. */
    @Override
    public void addChangeListener(ChangeListener l) {
        super.addChangeListener(l);
        labels.addChangeListener(l);
    }
}
