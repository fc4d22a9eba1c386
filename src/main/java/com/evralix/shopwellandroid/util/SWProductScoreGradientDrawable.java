package com.evralix.shopwellandroid.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.evralix.shopwellandroid.models.SWProduct;

/**
 * Helpers for getting the correct color for score
 */

public class SWProductScoreGradientDrawable extends GradientDrawable {
    /**
     * Unrecognized score types keep the medium colors set below; a null scoreType throws because
     * equals is called on it.
     */
    public SWProductScoreGradientDrawable(float relativeProportion, String scoreType) {
        super();
        //Right to left orientation from gradient going right to left
        this.setOrientation(Orientation.RIGHT_LEFT);

        //Color is dependent on type
        int startColor = Color.parseColor("#FF9A00");
        int endColor = Color.parseColor("#F0DE00");

        if (scoreType.equals(SWProduct.ProductScoreTypeHigh)) {
            startColor = Color.parseColor("#FFBF00");
            endColor = Color.parseColor("#00CF56");
        } else if (scoreType.equals(SWProduct.ProductScoreTypeMedium)) {
            startColor = Color.parseColor("#FF9A00");
            endColor = Color.parseColor("#F0DE00");
        } else if (scoreType.equals(SWProduct.ProductScoreTypeLow)) {
            startColor = Color.parseColor("#FF3400");
            endColor = Color.parseColor("#FF7C00");
        }

        // Colors run from the right edge to the left, so startColor sits on the right.
        this.setColors(new int[]{startColor, endColor});
        this.setShape(android.graphics.drawable.GradientDrawable.OVAL);

        //Center is relative**
        this.setGradientCenter(relativeProportion, 0);
    }
}
