/*
 * Formats every bar value with the same pattern, whatever the entry or data set.
 */
package com.evralix.shopwellandroid.util.customviews;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Bar values with one decimal, e.g. 1234.56 as "1,234.6".
 */
public class BarChartDecimalFormatter implements IValueFormatter {

    /**
     * Groups digits by three, keeps at least one integer digit and exactly one decimal, so 0.04
     * shows as "0.0".
     */
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value);
    }
}
