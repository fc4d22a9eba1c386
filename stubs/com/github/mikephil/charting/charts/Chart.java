// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the plain view under every chart. It keeps
// what it is given, draws the entries plainly (no chart engine, no animation) and reports a tapped
// entry to its OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private static final float DEFAULT_OFFSET_DP = 10f;

    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private Highlight[] highlighted;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Space left free around the drawing, in pixels.
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public Chart(Context context) {
        super(context);
        setDefaultOffsets();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultOffsets();
    }

    private void setDefaultOffsets() {
        float offset = dp(DEFAULT_OFFSET_DP);
        setOffsetsInPixels(offset, offset, offset, offset);
    }

    public void setData(T data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * The description and legend are kept for configuring but never drawn, whereas the library
     * draws both by default.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** Null clears the highlighted entries. */
    public void highlightValues(Highlight[] highlights) {
        this.highlighted = highlights;
        invalidate();
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        setOffsetsInPixels(dp(left), dp(top), dp(right), dp(bottom));
    }

    /** The data is drawn at once; there is no animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    protected void setOffsetsInPixels(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    /** The area the entries are drawn in. */
    protected RectF getContentRect() {
        return new RectF(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the stub draws nothing, where the library writes its no-data text.
        if (data != null && getWidth() > 0 && getHeight() > 0) {
            drawData(canvas);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** The entry drawn under the point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Writes one value centred on (x, y), through the data's value formatter when it has one. */
    protected void drawValue(Canvas canvas, float value, Entry entry, int dataSetIndex, float x, float y) {
        IValueFormatter formatter = data.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler)
                : String.format(Locale.US, "%.1f", value);
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        valuePaint.setTypeface(data.getValueTypeface());
        valuePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, valuePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        // A tap on the entry already highlighted selects it again here, while the library clears
        // the highlight instead.
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTapEnabled) {
            Highlight highlight = getHighlightByTouchPoint(event.getX(), event.getY());
            if (highlight == null) {
                highlightValues(null);
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                highlightValues(new Highlight[]{highlight});
                if (selectionListener != null) {
                    Entry entry = data.getDataSetByIndex(highlight.getDataSetIndex())
                            .getEntryForIndex(highlight.getDataIndex());
                    selectionListener.onValueSelected(entry, highlight);
                }
            }
            performClick();
        }
        return true;
    }
}
