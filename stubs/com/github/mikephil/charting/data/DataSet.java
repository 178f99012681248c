// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.DataSet (library not served by
// the registry): the entries of one series with their colours and value text size (the legend is the
// chart's custom one, so the series' label is not kept).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected List<T> yVals;
    protected int[] colors = new int[]{Color.rgb(140, 234, 255)};
    protected float valueTextSize = 17f;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Colour of entry i; the colours repeat when there are fewer colours than entries. */
    public int getColor(int i) {
        return colors.length == 0 ? Color.GRAY : colors[i % colors.length];
    }

    /** Size in dp, as in the library. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
