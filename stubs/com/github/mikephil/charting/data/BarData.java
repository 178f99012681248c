// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarData (library not served by
// the registry).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
