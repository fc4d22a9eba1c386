// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the SDK level helper.
package com.github.mikephil.charting.utils;

import android.os.Build;

public class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
