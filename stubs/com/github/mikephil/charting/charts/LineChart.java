// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): a line chart drawn plainly: a polyline (or
// horizontal curve) through the entries, with its circles and optional fill.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    // Alpha of a plain colour fill under the line.
    private static final int FILL_ALPHA = 85;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = getContentRect();
        measureRange(false);
        drawAxes(canvas, content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = linePath(set, content);

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX(), content), content.bottom);
                fill.lineTo(pixelX(set.getEntryForIndex(0).getX(), content), content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds(new Rect((int) content.left, (int) content.top, (int) content.right, (int) content.bottom));
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getFillColor());
                    paint.setAlpha(FILL_ALPHA);
                    canvas.drawPath(fill, paint);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            // The whole line takes the set's first colour, where the library colours linear
            // segments by entry when a set has several colours.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            // Circles are always drawn, in one colour with a white hole of half the radius. The
            // library instead checks whether circles are enabled and uses each entry's circle
            // colour and the set's hole colour and radius.
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                float x = pixelX(entry.getX(), content);
                float y = pixelY(entry.getY(), content);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, paint);
                }
                if (valuesVisible(set)) {
                    drawValue(canvas, entry.getY(), entry, i, x, y - dp(set.getCircleRadius()) - dp(2f));
                }
            }
        }
    }

    /** The entry nearest to x across all lines. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = getContentRect();
        measureRange(false);
        Highlight nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                float distance = Math.abs(pixelX(entry.getX(), content) - x);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new Highlight(entry.getX(), entry.getY(), i, j);
                }
            }
        }
        return nearest;
    }

    private Path linePath(ILineDataSet set, RectF content) {
        Path path = new Path();
        float previousX = 0f;
        float previousY = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry entry = set.getEntryForIndex(j);
            float x = pixelX(entry.getX(), content);
            float y = pixelY(entry.getY(), content);
            if (j == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float middleX = (previousX + x) / 2f;
                path.cubicTo(middleX, previousY, middleX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            previousX = x;
            previousY = y;
        }
        return path;
    }

    // The first and last entries sit on the edges of the drawing area.
    private float pixelX(float x, RectF content) {
        float range = xMax > xMin ? xMax - xMin : 1f;
        return content.left + (x - xMin) / range * content.width();
    }
}
