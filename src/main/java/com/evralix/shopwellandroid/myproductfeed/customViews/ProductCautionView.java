/*
 * Inflates the caution panel's layout into itself and keeps a reference to its text view. Each
 * constructor calls innit(), so the lookup happens once at creation, whether the view comes from
 * code or XML.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

public class ProductCautionView extends ConstraintLayout 
{
    private TextView textView;

    public ProductCautionView(Context context) 
    {
        super(context);
        innit();
    }

    public ProductCautionView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        innit();
    }

    public ProductCautionView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        innit();
    }
    
    public void innit()
    {

        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Inflating with this view as parent attaches the layout's children, which the lookup
        // below depends on.
        inflate(getContext(), R.layout.product_caution_view, this);
       
        textView = findViewById(R.id.caution_text_view);
    }
}
