package com.evralix.shopwellandroid.scanning.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

/**
 * Confirmation panel shown over the scanner after a product submission: the content of
 * ProductSubmittedDialog in a view, plus a close button whose listener the host sets.
 */
public class ProductSubmittedCustomView extends ConstraintLayout {

    public Button closeButton;

    public ProductSubmittedCustomView(Context context) {
        super(context);
        innit();
    }

    public ProductSubmittedCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductSubmittedCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_submitted_custom_view, this);

        closeButton = findViewById(R.id.close_button);
    }
}
