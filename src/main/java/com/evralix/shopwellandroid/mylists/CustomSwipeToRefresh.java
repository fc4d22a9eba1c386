/*
 * Pull-to-refresh container that stops intercepting touches once a gesture has moved sideways past
 * the system touch slop, so children that scroll horizontally keep the gesture.
 */
package com.evralix.shopwellandroid.mylists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Swipe to refresh layout that lets horizontal swipes pass through to its children
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private int mTouchSlop;
    private float mPrevX;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting x of the gesture; each later move is measured against it.
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // With a slop of, say, 16 px, a move from x=100 to x=120 gives 20 and is left to
                // the child, while vertical motion alone still reaches the refresh handling.
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
