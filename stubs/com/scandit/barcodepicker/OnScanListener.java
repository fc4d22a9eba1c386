// Stand-in for the Scandit Barcode Scanner SDK (com.scandit.barcodepicker): told of the codes
// recognised in a session.
package com.scandit.barcodepicker;

public interface OnScanListener {
    void didScan(ScanSession session);
}
