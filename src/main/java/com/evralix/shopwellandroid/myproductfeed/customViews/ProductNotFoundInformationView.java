/*
 * Shows a static product-not-found panel. Each constructor calls innit(), which turns on the
 * drawing cache, sets a hardware layer and inflates the layout into this view. Nothing is looked
 * up or updated afterwards, so all content comes from the layout.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

public class ProductNotFoundInformationView extends ConstraintLayout {

    public ProductNotFoundInformationView(Context context) 
        {
           super(context);
           innit();
        }

    public ProductNotFoundInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductNotFoundInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit()
    {

        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_not_found_information_view, this);

    }
}
