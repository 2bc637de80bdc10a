/* Stand-in for the AnimatedProgressBar library (com.anthonycr.progress, not served by any
 * registry): a horizontal progress bar from 0 to 100 that moves smoothly to each new value.
 * Only the members the app calls. */
package com.anthonycr.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimatedProgressBar extends ProgressBar {

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }

    /** Sets the value (0 to 100); the bar slides to it. */
    @Override
    public synchronized void setProgress(int progress) {
        setProgress(progress, true);
    }
}
