/*
 * Forwards each scroll change to one optional listener after the platform has handled it. The two
 * constructors cover creation in code and inflation from XML.
 */
package com.evralix.shopwellandroid.util.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to a listener, e.g. to show or hide a bar by the
 * scroll direction.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollViewListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, oldl and oldt the previous
         * ones; comparing t with oldt gives the direction.
         */
        void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt);
    }

    private OnScrollViewListener onScrollViewListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs first, so the view's own scroll handling is done before the listener sees the
        // change.
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the view acts as a plain ScrollView.
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
