/*
 * Draws a count string centred in a filled red circle whose size and place come from the
 * drawable's bounds. setCount decides whether draw paints anything and requests a redraw. Alpha
 * and colour filter are forwarded to both paints, so circle and text change together.
 */
package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Counter badge drawn as a layer of the cart icon: a red circle with the count in its top right
 * corner. Nothing is drawn while the count is empty or "0".
 */
public class BadgeDrawable extends Drawable {

    private Paint badgePaint;
    private Paint textPaint;
    private Rect textRect = new Rect();
    private String count = "";
    private boolean willDraw = false;

    public BadgeDrawable(Context context) {
        // Ten scaled pixels, so the text follows the user's font scale: a scaledDensity of 2.0
        // gives 20 px.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }
        Rect bounds = getBounds();
        // The circle sits in the top right quarter of the icon.
        float radius = Math.max(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // Align.CENTER centres the text horizontally. The y value is the baseline, so moving it
        // down by half the text height brings the glyphs' middle near the circle centre; text 10
        // px high gets its baseline 5 px below the centre.
        canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
    }

    public void setCount(String count) {
        // A null count becomes "", so getTextBounds never sees null. Only "" and "0" hide the
        // badge; a value such as "00" is still drawn.
        this.count = count == null ? "" : count;
        willDraw = !this.count.isEmpty() && !this.count.equals("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the circle and text are painted and the rest of the
        // bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
