// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): a pie chart drawn plainly, one arc per entry
// sized by its share of the total, with the optional hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    /**
     * Kept but never read here; MPAndroidChart uses this coefficient to slow the pie down after a
     * fling rotates it.
     */
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    // Both radii are in percent of the pie's radius.
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * Kept but never read: this stub draws no centre text, while MPAndroidChart draws its centre
     * text inside the hole when this is on.
     */
    private boolean drawCenterText = true;
    // Where the first slice starts, in degrees clockwise from the right.
    private float rotationAngle = 270f;
    /**
     * Kept but never read: the pie here never turns under a drag, while MPAndroidChart lets the
     * user spin it when rotation is enabled.
     */
    private boolean rotationEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values are written as percent of the total instead of as given. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
        this.dragDecelerationFrictionCoef = coefficient;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (data.getDataSetCount() == 0) {
            return;
        }
        PieDataSet set = data.getDataSetByIndex(0);
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        RectF content = getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float centerX = content.centerX();
        float centerY = content.centerY();
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float angle = rotationAngle;
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = set.getEntryForIndex(j).getY() / total * 360f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(j));
            canvas.drawArc(oval, angle, sweep, true, paint);
            // The gap is drawn as a white outline over each slice's edges, not as MPAndroidChart's
            // cut-away gap that shows the background through.
            if (set.getSliceSpace() > 0f) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(dp(set.getSliceSpace()));
                canvas.drawArc(oval, angle, sweep, true, paint);
            }
            angle += sweep;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawHole && transparentCircleRadius > 0f) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
        }
        if (drawHole && holeRadius > 0f) {
            // The hole is always white here; MPAndroidChart takes its colour from setHoleColor,
            // which starts at white.
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, paint);
        }

        if (set.isDrawValuesEnabled()) {
            // Values sit halfway across the ring between the hole and the edge.
            float inner = drawHole ? radius * holeRadius / 100f : 0f;
            float textRadius = (inner + radius) / 2f;
            angle = rotationAngle;
            for (int j = 0; j < set.getEntryCount(); j++) {
                PieEntry entry = set.getEntryForIndex(j);
                float sweep = entry.getY() / total * 360f;
                double middle = Math.toRadians(angle + sweep / 2f);
                float x = centerX + (float) Math.cos(middle) * textRadius;
                float y = centerY + (float) Math.sin(middle) * textRadius;
                float value = usePercentValues ? entry.getY() / total * 100f : entry.getY();
                drawValue(canvas, value, entry, 0, x, y);
                angle += sweep;
            }
        }
    }

    /** The slice under the point, when it is inside the pie and outside the hole. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (data.getDataSetCount() == 0) {
            return null;
        }
        PieDataSet set = data.getDataSetByIndex(0);
        float total = total(set);
        RectF content = getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float dx = x - content.centerX();
        float dy = y - content.centerY();
        float distance = (float) Math.hypot(dx, dy);
        if (total <= 0f || distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        touchAngle = ((touchAngle % 360f) + 360f) % 360f;
        float start = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry entry = set.getEntryForIndex(j);
            float sweep = entry.getY() / total * 360f;
            if (touchAngle >= start && touchAngle < start + sweep) {
                return new Highlight(j, entry.getY(), 0, j);
            }
            start += sweep;
        }
        return null;
    }

    private static float total(PieDataSet set) {
        float total = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            total += set.getEntryForIndex(j).getY();
        }
        return total;
    }
}
