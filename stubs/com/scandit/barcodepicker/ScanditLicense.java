// Stand-in for the Scandit Barcode Scanner SDK (com.scandit.barcodepicker): keeps the app key it
// is given; no key is made or checked.
package com.scandit.barcodepicker;

public class ScanditLicense {

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
