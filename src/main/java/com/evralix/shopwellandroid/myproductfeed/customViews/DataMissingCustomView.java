/*
 * Shows a prompt that product data is missing, inflating its layout into itself and exposing the
 * layout's vote button. Each of the three constructors runs innit(), so the button is looked up
 * once when the view is built, whether from code or XML.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

public class DataMissingCustomView extends ConstraintLayout {

    /**
     * Public so the host can attach a click listener; null until innit() has inflated the layout.
     */
    public Button votButton;

    public DataMissingCustomView(Context context) {
        super(context);
        innit();
    }

    public DataMissingCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public DataMissingCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {

        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // The layout is attached with this view as its parent, so the findViewById below finds the
        // button only after this call.
        inflate(getContext(), R.layout.data_missing_custom_view, this);

        votButton = findViewById(R.id.vote_button);
    }
}
