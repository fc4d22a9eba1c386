// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the data of a pie chart, one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(new ArrayList<>(Arrays.asList(dataSet)));
    }
}
