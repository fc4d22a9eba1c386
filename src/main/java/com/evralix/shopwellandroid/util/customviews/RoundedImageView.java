/*
 * Clips an ImageView's drawing to a circle: each onDraw rebuilds one reused Path as the largest
 * circle centred in the view, clips the canvas to it, lets ImageView draw, then restores the
 * canvas.
 */
package com.evralix.shopwellandroid.util.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image inside a circle, for profile pictures.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset first, or the circles of earlier frames and earlier sizes would pile up in the
        // path.
        clipPath.reset();
        // The radius is half the shorter side, so a 200×100 view gets a circle of radius 50 at
        // (100, 50), and the image outside it is cut.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from reaching whatever is drawn on this
        // canvas afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
