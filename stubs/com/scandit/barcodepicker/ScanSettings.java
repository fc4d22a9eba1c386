// Stand-in for the Scandit Barcode Scanner SDK (com.scandit.barcodepicker): the set of enabled
// symbologies, kept.
package com.scandit.barcodepicker;

import java.util.HashSet;
import java.util.Set;

public class ScanSettings {

    private final Set<Integer> enabledSymbologies = new HashSet<>();

    private ScanSettings() {
    }

    public static ScanSettings create() {
        return new ScanSettings();
    }

    public void setSymbologyEnabled(int symbology, boolean enabled) {
        if (enabled) {
            enabledSymbologies.add(symbology);
        } else {
            enabledSymbologies.remove(symbology);
        }
    }
}
