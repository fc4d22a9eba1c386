// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the chart's legend settings; kept, not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Only two of the library's forms; MPAndroidChart also defines DEFAULT, EMPTY, CIRCLE and
     * LINE.
     */
    public enum LegendForm {
        NONE,
        SQUARE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT,
        RIGHT_OF_CHART
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }
}
