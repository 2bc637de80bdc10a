/* Stand-in for the LoadingButton library (com.dx.dxloadingbutton.lib, not served by any
 * registry): a button (its label from android:text) with a loading state, where the label reads
 * "Loading..." until the next state, and a failed state, where it shows "Failed" for a moment and
 * then its own label again. Clicks reach the click listener in every state. Only the members the
 * app calls. */
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoadingButton extends Button {

    private static final long FAILED_MS = 1500;

    private CharSequence label;

    private final Runnable backToLabel = new Runnable() {
        @Override
        public void run() {
            setText(label);
        }
    };

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's button animates into a turning circle while loading; this stub only swaps its
     * label for text.
     */
    public void startLoading() {
        rememberLabel();
        removeCallbacks(backToLabel);
        setText("Loading...");
    }

    public void loadingFailed() {
        rememberLabel();
        removeCallbacks(backToLabel);
        setText("Failed");
        postDelayed(backToLabel, FAILED_MS);
    }

    private void rememberLabel() {
        if (label == null) {
            label = getText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(backToLabel);
        super.onDetachedFromWindow();
    }
}
