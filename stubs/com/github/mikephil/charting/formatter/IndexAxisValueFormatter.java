// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): labels the whole axis values 0, 1, 2... with
// the strings given, in order; any other value gets "".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Collection;

public class IndexAxisValueFormatter implements IAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        return index != value || index < 0 || index >= values.length ? "" : values[index];
    }
}
