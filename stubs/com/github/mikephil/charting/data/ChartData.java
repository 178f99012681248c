// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.ChartData (library not served
// by the registry): the x labels and the one data set a chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> xVals;
    protected T dataSet;

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public T getDataSet() {
        return dataSet;
    }

    /** Label of x index i, or "" when there is none. */
    public String getXVal(int i) {
        return (xVals != null && i >= 0 && i < xVals.size() && xVals.get(i) != null) ? xVals.get(i) : "";
    }

    public void setValueTextSize(float size) {
        dataSet.setValueTextSize(size);
    }
}
