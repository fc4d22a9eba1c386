// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the base of the charts with axes; it maps
// entry x and y to the drawing area and draws the axis lines and limit lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean pinchZoom;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private int maxVisibleValueCount = 100;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The value range shown, measured from the entries on each draw.
    protected float xMin;
    protected float xMax;
    protected float yMin;
    protected float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Grid background and borders are only stored; nothing in this stub draws them, as the library
     * does when they are set.
     */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /**
     * Pinch zoom, drag and scale are only stored; the stub handles no zoom or drag gesture, unlike
     * the library.
     */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Values are written only while there are at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    protected boolean valuesVisible(IDataSet<?> set) {
        return set.isDrawValuesEnabled() && set.getEntryCount() <= maxVisibleValueCount;
    }

    /** Space between the drawing area and the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        setOffsetsInPixels(left, top, right, bottom);
    }

    /**
     * Measures xMin..xMax and yMin..yMax over every entry; yMax also covers the left axis's limit
     * lines and its space on top.
     */
    protected void measureRange(boolean fromZero) {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = fromZero ? 0f : Float.MAX_VALUE;
        yMax = fromZero ? 0f : -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
        }
        if (yMin > yMax) {
            yMin = 0f;
            yMax = 0f;
        }
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, limitLine.getLimit());
            yMax = Math.max(yMax, limitLine.getLimit());
        }
        yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
    }

    protected float pixelY(float y, RectF content) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /** Draws the enabled axis lines along the drawing area and the left axis's limit lines. */
    protected void drawAxes(Canvas canvas, RectF content) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1f));
        linePaint.setPathEffect(null);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, linePaint);
        }
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            float y = pixelY(limitLine.getLimit(), content);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.RED);
            linePaint.setStrokeWidth(dp(limitLine.getLineWidth()));
            linePaint.setPathEffect(limitLine.getDashPathEffect());
            canvas.drawLine(content.left, y, content.right, y, linePaint);
            if (limitLine.getLabel() != null) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setPathEffect(null);
                linePaint.setTextSize(dp(limitLine.getTextSize()));
                linePaint.setTypeface(axisLeft.getTypeface());
                canvas.drawText(limitLine.getLabel(), content.left + dp(4f), y - dp(4f), linePaint);
            }
        }
    }
}
