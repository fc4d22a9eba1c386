// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): one slice, its value (the y) and an attached
// data object.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final Object data;

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }
}
