// Stand-in for the Scandit Barcode Scanner SDK's licence check (com.scandit.barcodepicker):
// accepts no key, so the BarcodePicker scans nothing; no key is made or kept.
package com.scandit.barcodepicker;

public class ScanditLicense {

    public static void setAppKey(String key) {
    }
}
