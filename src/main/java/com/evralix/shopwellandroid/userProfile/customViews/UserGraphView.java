/*
 * Shows a small decorative line chart filled with made-up values. Each constructor calls innit,
 * which inflates the layout into this view and strips the chart of labels, grid, axis lines,
 * description and touch handling. It then calls setData once to build a single smooth red data set
 * with a faded fill.
 */
package com.evralix.shopwellandroid.userProfile.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.evralix.shopwellandroid.R;

import java.util.ArrayList;

public class UserGraphView extends ConstraintLayout {

    private LineChart mChart;

    public UserGraphView(Context context) {
        super(context);
        innit();
    }

    public UserGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public UserGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){

        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.user_graph_view, this);

        mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);

        mChart.getXAxis().setDrawLabels(false);
        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getAxisRight().setDrawLabels(false);

        mChart.getXAxis().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawGridLines(false);

        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawAxisLine(false);

        // Zero left and right offsets let the plot span the full width, while the 10 on top and
        // bottom keeps room for the 5-radius dots and 3-wide line at the extreme values.
        mChart.setViewPortOffsets(0f, 10f, 0f, 10f);

        mChart.getDescription().setEnabled(false);

        // disable touch gestures
        mChart.setTouchEnabled(false);

        // disable scaling and dragging
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // Ten points with a range of 30: setData turns this into x = 0 to 9 and y values between 3
        // and 33.
        setData(10, 30);
    }

    /**
     * Builds count entries at x = 0 .. count-1 with random heights. It then either swaps them into
     * the chart's first data set or, if the chart has none yet, creates and styles that set.
     */
    private void setData(int count, float range) {

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Math.random is in [0, 1), so with range 30 a draw of 0.5 gives 15 + 3 = 18; the +3
            // keeps every point at least 3 above zero.
            float val = (float) (Math.random() * range) + 3;
            values.add(new Entry(i, val));
        }

        // Reuse path: both notify calls are needed so the data recomputes its bounds and the chart
        // redraws with them.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        }
        else {

        // The call from innit reaches here, because the freshly inflated chart holds no data yet.
        LineDataSet set1 = new LineDataSet(values, null);

        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setColor(Color.parseColor("#ffff0000"));
        set1.setCircleColor(Color.parseColor("#ffff0000"));
        set1.setLineWidth(3f);
        set1.setCircleRadius(5f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);

        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawVerticalHighlightIndicator(false);

        set1.setDrawFilled(true);
        set1.setForm(Legend.LegendForm.NONE);


        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_red);
            set1.setFillDrawable(drawable);
        }
        else {
            // Older devices fall back to a flat black fill under the line.
            set1.setFillColor(Color.BLACK);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets

        LineData data = new LineData(dataSets);

        // set data
        mChart.setData(data);
        }


    }


}
