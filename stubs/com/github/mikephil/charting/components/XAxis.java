// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the x axis; its line is drawn, its labels and
// grid are kept, not drawn.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
