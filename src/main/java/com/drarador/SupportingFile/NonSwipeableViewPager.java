/*
 * Keeps ViewPager paging but refuses every drag gesture.
 */
package com.drarador.SupportingFile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the two main screens. A swipe does not move it: only setCurrentItem (called from
 * the bottom bar) changes the page.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go on to the page's own views; the pager never takes them for a swipe.
        return false;
    }

    /**
     * Returning false means the pager neither claims nor consumes touches, so no drag ever scrolls
     * between pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
