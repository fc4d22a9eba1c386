/*
 * A TextView drawn in a condensed bold TrueType font read from the app's assets. Every constructor
 * runs the superclass constructor, checks for edit mode, and only outside edit mode calls init to
 * apply the font.
 */
package com.evralix.shopwellandroid.util.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class UniversCom_67BoldCond extends TextView {
    public UniversCom_67BoldCond(Context context) {
        super(context);

        if (this.isInEditMode()) {
            return;
        }

        init(context);
    }

    public UniversCom_67BoldCond(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) {
            return;
        }

        init(context);
    }

    public UniversCom_67BoldCond(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The edit-mode guard keeps the layout preview from loading the asset.
        if (this.isInEditMode()) {
            return;
        }

        init(context);
    }

    /**
     * Loads the condensed bold asset, the only bold file among these font views, and creates a new
     * Typeface per instance.
     */
    private void init(Context context) {
        AssetManager mgr = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(mgr, "fonts/OpenSans-CondBold.ttf");

        setTypeface(typeface);
    }
}
