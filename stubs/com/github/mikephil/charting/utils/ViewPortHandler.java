// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the view-port handle passed to value
// formatters; the stand-in charts have no zoomable view port, so it carries nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
