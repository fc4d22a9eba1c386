// Stand-in for DachshundTabLayout (com.kekstudio.dachshundtablayout): a material TabLayout that
// keeps the animated indicator it is given; the plain TabLayout indicator is drawn.
package com.kekstudio.dachshundtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

public class DachshundTabLayout extends TabLayout {

    private LineMoveIndicator animatedIndicator;

    public DachshundTabLayout(Context context) {
        super(context);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimatedIndicator(LineMoveIndicator animatedIndicator) {
        this.animatedIndicator = animatedIndicator;
    }
}
