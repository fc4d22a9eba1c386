// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): a bar chart drawn plainly, one rectangle per
// entry from zero to its y, centred on its x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends BarLineChartBase<BarData> {

    // A bar is this wide in x units, leaving a gap between bars one unit apart.
    private static final float BAR_WIDTH = 0.85f;

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is stored but drawData never reads it, so no shadow is drawn behind the bars,
     * unlike the library, which draws one when this is enabled.
     */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = getContentRect();
        measureRange(true);
        drawAxes(canvas, content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry entry = set.getEntryForIndex(j);
                RectF bar = barRect(entry, content);
                barPaint.setColor(set.getColor(j));
                canvas.drawRect(bar, barPaint);
                if (valuesVisible(set)) {
                    float y = drawValueAboveBar ? bar.top - dp(4f) : bar.top + dp(data.getValueTextSize()) + dp(2f);
                    drawValue(canvas, entry.getY(), entry, i, bar.centerX(), y);
                }
            }
        }
    }

    /** The bar whose horizontal extent holds x. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = getContentRect();
        measureRange(true);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry entry = set.getEntryForIndex(j);
                RectF bar = barRect(entry, content);
                if (x >= bar.left && x <= bar.right) {
                    return new Highlight(entry.getX(), entry.getY(), i, j);
                }
            }
        }
        return null;
    }

    private RectF barRect(BarEntry entry, RectF content) {
        // Half a unit is kept free on each side so the outer bars are whole.
        float from = xMin - 0.5f;
        float unit = content.width() / (xMax - xMin + 1f);
        float left = content.left + (entry.getX() - BAR_WIDTH / 2f - from) * unit;
        float right = content.left + (entry.getX() + BAR_WIDTH / 2f - from) * unit;
        float top = pixelY(Math.max(entry.getY(), 0f), content);
        float bottom = pixelY(Math.min(entry.getY(), 0f), content);
        return new RectF(left, top, right, bottom);
    }
}
