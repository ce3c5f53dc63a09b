// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting), not the real library:
// one bar's x and y.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
