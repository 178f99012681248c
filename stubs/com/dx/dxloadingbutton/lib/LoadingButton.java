// Stand-in for DxLoadingButton (com.dx.dxloadingbutton.lib.LoadingButton, library not served by the
// registry): a Button whose text follows its state. It keeps the text given in the layout, shows
// "..." while loading and a check mark on success; a failure shows a cross for a moment and then
// the original text again, so the user can retry.
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoadingButton extends Button {

    private static final int STATE_BUTTON = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;

    private int state = STATE_BUTTON;
    private CharSequence buttonText;

    private final Runnable backToButton = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_FAILED) {
                state = STATE_BUTTON;
                setText(buttonText);
            }
        }
    };

    public LoadingButton(Context context) {
        super(context);
        buttonText = getText();
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonText = getText();
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonText = getText();
    }

    public void startLoading() {
        removeCallbacks(backToButton);
        if (state == STATE_BUTTON) {
            buttonText = getText();
        }
        state = STATE_LOADING;
        setText("...");
    }

    public void loadingSuccessful() {
        removeCallbacks(backToButton);
        state = STATE_SUCCESS;
        setText("\u2714");
    }

    public void loadingFailed() {
        state = STATE_FAILED;
        setText("\u2716");
        removeCallbacks(backToButton);
        postDelayed(backToButton, 1000);
    }
}
