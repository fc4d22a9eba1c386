// Stand-in for the Scandit Barcode Scanner SDK (com.scandit.barcodepicker): the codes recognised
// in one scan, handed in by whoever plays the camera.
package com.scandit.barcodepicker;

import com.scandit.recognition.Barcode;

import java.util.ArrayList;
import java.util.List;

public class ScanSession {

    private final List<Barcode> recognizedCodes;

    public ScanSession(List<Barcode> recognizedCodes) {
        this.recognizedCodes = new ArrayList<>(recognizedCodes);
    }

    public List<Barcode> getAllRecognizedCodes() {
        return recognizedCodes;
    }

    public void clear() {
        recognizedCodes.clear();
    }
}
