// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.Chart (library not served by
// the registry): a View that holds one ChartData, a description and a legend, animates the values
// in along Y, and saves itself as a JPEG. Subclasses draw the data plainly on the Canvas.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected String description = "";
    protected Legend legend = new Legend();
    /** Fraction (0..1) of each value drawn; animateY moves it from 0 to 1. */
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Removes the data; an empty chart draws nothing. */
    public void clear() {
        this.data = null;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Draws the chart on a white bitmap, writes it as a JPEG named fileName into the public DCIM
     * folder and registers it in the gallery. False when the chart has no size or the file cannot
     * be written.
     */
    public boolean saveToGallery(String fileName, int quality) {
        if (getWidth() <= 0 || getHeight() <= 0) return false;
        if (quality < 0 || quality > 100) quality = 50;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists() && !dir.mkdirs()) return false;
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        try {
            return getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
        } catch (RuntimeException e) {
            // Newer media providers refuse the DATA column; the file is written all the same.
            return false;
        }
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + dp(4);
        float top = getPaddingTop() + dp(4);
        float right = getWidth() - getPaddingRight() - dp(4);
        float bottom = getHeight() - getPaddingBottom() - dp(4);

        paint.setTextSize(dp(9));
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom, paint);
            bottom -= paint.getTextSize() + dp(4);
        }
        if (data == null || data.getDataSet() == null) return;

        if (legend.isEnabled() && legend.getColors() != null && legend.getLabels() != null) {
            float height = drawLegend(canvas, left, bottom, right, false);
            drawLegend(canvas, left, bottom - height, right, true);
            bottom -= height + dp(4);
        }
        if (right > left && bottom > top) {
            drawData(canvas, left, top, right, bottom);
        }
    }

    /** Colour squares with their labels, flowing in rows from (left, top); returns the height. */
    private float drawLegend(Canvas canvas, float left, float top, float right, boolean draw) {
        int[] colors = legend.getColors();
        String[] labels = legend.getLabels();
        paint.setTextSize(dp(10));
        paint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float line = paint.getTextSize() + dp(4);
        float x = left;
        float y = top;
        for (int i = 0; i < Math.min(colors.length, labels.length); i++) {
            String label = labels[i] == null ? "" : labels[i];
            float w = box + dp(4) + paint.measureText(label) + dp(10);
            if (x > left && x + w > right) {
                x = left;
                y += line;
            }
            if (draw) {
                paint.setColor(colors[i]);
                canvas.drawRect(x, y + (line - box) / 2, x + box, y + (line + box) / 2, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x + box + dp(4), y + paint.getTextSize(), paint);
            }
            x += w;
        }
        return y - top + line;
    }

    /** Draws the data inside the given content rectangle. */
    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);

    /** Whole values without decimals, others with one. */
    protected static String formatValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
