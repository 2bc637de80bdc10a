/*
 * Decides on every scroll change and every layout whether the last child's bottom edge is in view,
 * and reports each arrival to the listener. The atBottom flag is the only state between calls: it
 * is set when the listener is told and cleared as soon as the view leaves the bottom. Registering
 * clears the flag and checks at once.
 */
package com.drarador.Model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when its content has been scrolled to the end (also when
 * the content is short enough to be seen whole without scrolling). The listener is called each
 * time the bottom is reached, not again while the view stays there.
 */
public class ScrollBottomScrollView extends ScrollView {

    public interface OnScrollBottomListener {
        void srollToBottom();
    }

    private OnScrollBottomListener listener;
    private boolean atBottom;

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerOnScrollViewScrollToBottom(OnScrollBottomListener listener) {
        this.listener = listener;
        // Cleared so that a listener registered while the view already sits at the bottom is still
        // told once.
        atBottom = false;
        checkBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkBottom();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        checkBottom();
    }

    private void checkBottom() {
        // With no child, or before the first layout, there is nothing to measure, so the flag is
        // left as it was.
        if (getChildCount() == 0 || getHeight() == 0) {
            return;
        }
        View child = getChildAt(getChildCount() - 1);
        // For example, with height 800, padding 0 and child bottom 2000, the bottom counts as
        // reached once getScrollY() is 1200 or more.
        boolean bottom = getScrollY() + getHeight() >= child.getBottom() + getPaddingBottom();
        if (bottom && !atBottom && listener != null) {
            atBottom = true;
            listener.srollToBottom();
        } else if (!bottom) {
            atBottom = false;
        }
    }
}
