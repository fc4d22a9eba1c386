package com.evralix.shopwellandroid.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * A ScrollView that ignores focus requests from WebView children, so loading a WebView does not
 * make the page jump to it.
 */
public class Product_Scrollview extends ScrollView {
    public Product_Scrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void requestChildFocus(View child, View focused) {
        // don't let a WebView child take focus (and scroll the view to it)
        if (!(focused instanceof WebView)) {
          super.requestChildFocus(child, focused);
        }
     }
  }
