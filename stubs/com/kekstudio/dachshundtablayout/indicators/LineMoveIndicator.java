// Stand-in for DachshundTabLayout (com.kekstudio.dachshundtablayout.indicators): the line
// indicator, kept by its tab layout.
package com.kekstudio.dachshundtablayout.indicators;

import com.kekstudio.dachshundtablayout.DachshundTabLayout;

public class LineMoveIndicator {

    private final DachshundTabLayout tabLayout;

    public LineMoveIndicator(DachshundTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }
}
