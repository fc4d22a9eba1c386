/*
 * A ViewPager subclass with no behaviour of its own; its constructors hand the context, and the
 * XML attributes when inflated, to ViewPager.
 */
package com.evralix.shopwellandroid.util.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The product screen's tab pager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
