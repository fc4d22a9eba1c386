// Stand-in for the Scandit Barcode Scanner SDK (com.scandit.barcodepicker): a plain view that
// scans nothing and reports nothing to its OnScanListener (the real one drives the device camera,
// and only with a key that ScanditLicense accepts).
package com.scandit.barcodepicker;

import android.content.Context;
import android.widget.FrameLayout;

public class BarcodePicker extends FrameLayout {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_PAUSED = 2;

    private final ScanSettings settings;
    private int state = STATE_STOPPED;

    public BarcodePicker(Context context, ScanSettings settings) {
        super(context);
        this.settings = settings;
    }

    public void setOnScanListener(OnScanListener listener) {
    }

    public int getState() {
        return state;
    }

    public void startScanning() {
        state = STATE_SCANNING;
    }

    public void pauseScanning() {
        state = STATE_PAUSED;
    }

    public void resumeScanning() {
        state = STATE_SCANNING;
    }

    public void stopScanning() {
        state = STATE_STOPPED;
    }
}
