// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the data of a bar chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet dataSet) {
        super(new ArrayList<>(Arrays.asList(dataSet)));
    }
}
