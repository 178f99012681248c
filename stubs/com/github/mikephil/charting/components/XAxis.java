// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis (library not served
// by the registry): label text size and the gap between labels and bars.
package com.github.mikephil.charting.components;

public class XAxis {

    private float textSize = 10f;
    private float xOffset = 5f;

    /** Size in dp, as in the library. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Gap in dp between the labels and the chart. */
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }
}
