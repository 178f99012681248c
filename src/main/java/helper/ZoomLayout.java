/*
 * Shared state is scale plus the last touch point in lastX and lastY. onInterceptTouchEvent
 * decides when a gesture is taken from the children. onTouchEvent feeds every event to the scale
 * detector and pans with one finger. Both paths end in apply, which writes scale and clamped
 * translation onto the first child, while restore resets the state directly.
 */
package helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of a preview page with pinch zoom (1x to 4x) and, while zoomed, one-finger panning of
 * its first child. Unzoomed single-finger touches are left to the enclosing scroll view and pager.
 */
public class ZoomLayout extends FrameLayout {

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;

    private float scale = MIN_ZOOM;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector detector;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The new scale multiplies the gesture's step factor and is then clamped, e.g. 3.0
                // times 1.5 gives 4.5, which is kept at 4.0.
                scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * d.getScaleFactor()));
                // A zero move still re-clamps the translation for the new scale, so zooming back
                // to 1 pulls the child back to its centre.
                apply(0, 0);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The point is recorded here because a down event that is not intercepted goes to
                // the child, and the first pan delta must not start from a stale point.
                lastX = ev.getX();
                lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes this layout take over the gesture, so the pinch reaches
                // the detector.
                return true;
            case MotionEvent.ACTION_MOVE:
                return scale > MIN_ZOOM;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1
                && !detector.isInProgress() && scale > MIN_ZOOM) {
            apply(ev.getX() - lastX, ev.getY() - lastY);
        }
        lastX = ev.getX();
        lastY = ev.getY();
        if (getParent() != null) {
            // While zoomed or pinching, parents such as the scroll view are told not to intercept
            // the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_ZOOM || ev.getPointerCount() > 1);
        }
        return true;
    }

    /** Sets the child's scale and moves it by (dx, dy), keeping its edges inside this layout. */
    private void apply(float dx, float dy) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // The child scales about its centre, so it overhangs each side by half the growth: width
        // 200 at scale 2 gives maxX 100, limiting translation to -100..100.
        float maxX = (child.getWidth() * scale - child.getWidth()) / 2;
        float maxY = (child.getHeight() * scale - child.getHeight()) / 2;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() + dx)));
        child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() + dy)));
    }

    /** Back to no zoom and no panning. */
    public void restore() {
        scale = MIN_ZOOM;
        View child = getChildAt(0);
        if (child != null) {
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }
    }
}
