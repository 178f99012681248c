// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.HorizontalBarChart (library
// not served by the registry): one horizontal bar per entry, x labels on the left (index 0 at the
// bottom, as in the library), the value after each bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class HorizontalBarChart extends Chart<BarData> {

    private XAxis xAxis = new XAxis();
    private float extraRightOffset = 0f;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Extra space in dp kept free on the right of the value labels. */
    public void setExtraRightOffset(float offset) {
        this.extraRightOffset = offset;
    }

    /**
     * Unlike the library, which by default also draws axis lines, grid lines and value-axis
     * labels, this stub draws only the x labels, the bars and their values.
     */
    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getYVals();
        int rows = data.getXVals() == null ? 0 : data.getXVals().size();
        float max = 0f;
        for (BarEntry e : entries) {
            rows = Math.max(rows, e.getXIndex() + 1);
            max = Math.max(max, e.getVal());
        }
        if (rows == 0) return;
        if (max <= 0f) max = 1f;

        // Label column on the left, at most 40% of the width.
        paint.setTextSize(dp(xAxis.getTextSize()));
        float labelWidth = 0f;
        for (int i = 0; i < rows; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(data.getXVal(i)));
        }
        labelWidth = Math.min(labelWidth, (right - left) * 0.4f);
        float barLeft = left + labelWidth + dp(xAxis.getXOffset());

        paint.setTextSize(dp(set.getValueTextSize()));
        float valueWidth = paint.measureText(formatValue(max)) + dp(4);
        float barRight = Math.min(right - valueWidth, right - valueWidth - dp(extraRightOffset));
        if (barRight <= barLeft) return;

        float rowHeight = (bottom - top) / rows;
        for (int i = 0; i < rows; i++) {
            float rowBottom = bottom - i * rowHeight;
            float centerY = rowBottom - rowHeight / 2;
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(data.getXVal(i), left + labelWidth, centerY + paint.getTextSize() / 3, paint);
        }
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float rowBottom = bottom - e.getXIndex() * rowHeight;
            float centerY = rowBottom - rowHeight / 2;
            float end = barLeft + (barRight - barLeft) * Math.max(0f, e.getVal()) / max * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawRect(barLeft, rowBottom - rowHeight * 0.9f, end, rowBottom - rowHeight * 0.1f, paint);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(formatValue(e.getVal() * phaseY), end + dp(2), centerY + paint.getTextSize() / 3, paint);
        }
    }
}
