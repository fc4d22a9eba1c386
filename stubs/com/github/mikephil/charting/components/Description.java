// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting): the chart's description text; kept, not drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
