/* Stand-in for the LoadingButton library (com.dx.dxloadingbutton.lib, not served by any
 * registry): a button (its label from android:text) with a loading state, where the label turns
 * into a moving "Loading..." until the next state, and a failed state, where it shows "Failed"
 * for a moment and then its own label again. Clicks reach the click listener in every state.
 * Only the members the app calls. */
package com.dx.dxloadingbutton.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

public class LoadingButton extends Button {

    private static final long FAILED_MS = 1500;

    private CharSequence label;
    private ValueAnimator loadingAnimator;

    private final Runnable backToLabel = new Runnable() {
        @Override
        public void run() {
            setText(label);
        }
    };

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoading() {
        rememberLabel();
        removeCallbacks(backToLabel);
        stopAnimator();
        setText("Loading...");
        // "Loading." "Loading.." "Loading..." in turn, until loadingFailed.
        loadingAnimator = ValueAnimator.ofInt(1, 4);
        loadingAnimator.setDuration(1200);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.addUpdateListener(a -> {
            int dots = Math.min(3, (int) a.getAnimatedValue());
            setText("Loading" + "...".substring(0, dots));
        });
        loadingAnimator.start();
    }

    public void loadingFailed() {
        rememberLabel();
        stopAnimator();
        removeCallbacks(backToLabel);
        setText("Failed");
        postDelayed(backToLabel, FAILED_MS);
    }

    private void rememberLabel() {
        if (label == null) {
            label = getText();
        }
    }

    private void stopAnimator() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        removeCallbacks(backToLabel);
        super.onDetachedFromWindow();
    }
}
