package com.evralix.shopwellandroid.myproductfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the product screen's tabs. It sits in a scrolling screen, so it takes the height of the
 * page on show, found through the adapter's ObjectAtPositionInterface, and measures again when
 * another page is selected.
 */
public class ProductOverviewViewPager extends ViewPager {

    public ProductOverviewViewPager(Context context) {
        super(context);
        innit();
    }

    public ProductOverviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    private void innit() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getAdapter() instanceof ObjectAtPositionInterface) {
            Object page = ((ObjectAtPositionInterface) getAdapter()).getObjectAtPosition(getCurrentItem());
            if (page instanceof Fragment && ((Fragment) page).getView() != null) {
                View pageView = ((Fragment) page).getView();
                pageView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
