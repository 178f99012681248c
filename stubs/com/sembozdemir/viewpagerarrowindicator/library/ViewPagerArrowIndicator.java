// Stand-in for ViewPagerArrowIndicator
// (com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator, library not served by
// the registry): a FrameLayout around its ViewPager child; bind() adds a previous and a next arrow
// over the pager's left and right edges that turn the page, each hidden when there is no page on
// its side.
package com.sembozdemir.viewpagerarrowindicator.library;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewPagerArrowIndicator extends FrameLayout {

    private ViewPager viewPager;
    private TextView arrowPrev;
    private TextView arrowNext;

    public ViewPagerArrowIndicator(Context context) {
        super(context);
    }

    public ViewPagerArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerArrowIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ViewPager pager) {
        this.viewPager = pager;
        if (arrowPrev == null) {
            arrowPrev = addArrow("\u2039", Gravity.START | Gravity.CENTER_VERTICAL, -1);
            arrowNext = addArrow("\u203A", Gravity.END | Gravity.CENTER_VERTICAL, 1);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrows();
            }
        });
        updateArrows();
    }

    private TextView addArrow(String text, int gravity, final int step) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        arrow.setTextColor(Color.DKGRAY);
        arrow.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        arrow.setPadding(pad, 0, pad, pad);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + step, true);
            }
        });
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return arrow;
    }

    private void updateArrows() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int current = viewPager.getCurrentItem();
        arrowPrev.setVisibility(current > 0 ? VISIBLE : GONE);
        arrowNext.setVisibility(current < count - 1 ? VISIBLE : GONE);
    }
}
