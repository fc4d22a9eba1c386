// Stand-in for the Scandit Barcode Scanner SDK (com.scandit.recognition): one recognised code,
// its symbology and its data.
package com.scandit.recognition;

public class Barcode {

    public static final int SYMBOLOGY_EAN13 = 1;
    public static final int SYMBOLOGY_UPCA = 2;
    public static final int SYMBOLOGY_EAN8 = 3;
    public static final int SYMBOLOGY_UPCE = 4;
    public static final int SYMBOLOGY_CODE39 = 5;
    public static final int SYMBOLOGY_CODE128 = 6;
    public static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = 7;
    public static final int SYMBOLOGY_GS1_DATABAR = 8;
    public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = 9;
    public static final int SYMBOLOGY_DATA_MATRIX = 10;

    private final int symbology;
    private final String data;

    public Barcode(int symbology, String data) {
        this.symbology = symbology;
        this.data = data;
    }

    /**
     * Only the data can be read here; Scandit's Barcode also exposes its symbology.
     */
    public String getData() {
        return data;
    }
}
