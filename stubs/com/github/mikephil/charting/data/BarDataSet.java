// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.BarDataSet (library not served
// by the registry).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
