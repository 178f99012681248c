// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.PieChart (library not served
// by the registry): one slice per entry from the top clockwise, the x label inside each slice, a
// white hole with the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private String centerText = "";
    private float centerTextSize = 12f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(String text) {
        this.centerText = text;
        invalidate();
    }

    /** Size in dp, as in the library. */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
        invalidate();
    }

    /**
     * Unlike the library, which by default also writes each entry's value on its slice, draws a
     * translucent ring around the hole and lets slices be rotated and highlighted by touch, this
     * stub draws only the x label in each slice.
     */
    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0f;
        for (Entry e : entries) total += Math.max(0f, e.getVal());

        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float radius = Math.min(right - left, bottom - top) / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        if (total > 0f) {
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float sweep = 360f * Math.max(0f, e.getVal()) / total * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);

                String label = data.getXVal(e.getXIndex());
                if (!label.isEmpty()) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, cx + (float) Math.cos(mid) * radius * 0.75f,
                            cy + (float) Math.sin(mid) * radius * 0.75f + paint.getTextSize() / 3, paint);
                }
                angle += sweep;
            }
        }

        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        if (centerText != null && !centerText.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(centerTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
