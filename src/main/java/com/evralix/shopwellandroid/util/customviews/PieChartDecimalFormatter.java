/*
 * Formats MPAndroidChart value labels by running each float through one shared DecimalFormat and
 * appending a space and a percent sign.
 */
package com.evralix.shopwellandroid.util.customviews;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Pie slices hold percentages (0 to 100): shown with one decimal and "%", e.g. 40 as "40.0 %".
 */
public class PieChartDecimalFormatter implements IValueFormatter {

    /**
     * At least one integer digit and exactly one decimal, grouped in threes with the default
     * locale's symbols, so 1234.56 gives "1,234.6" and 0 gives "0.0".
     */
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value) + " %";
    }
}
