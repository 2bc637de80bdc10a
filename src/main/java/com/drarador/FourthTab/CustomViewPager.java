/*
 * Blocks the pager's own swipe handling when paging is off: both touch overrides return false, so
 * touches go to the child pages and only code moves the pager.
 */
package com.drarador.FourthTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off with setPagingEnabled(false); the page then changes
 * only through setCurrentItem (the tab layout of SetupInverters and SetupInvertersLegionThree).
 */
public class CustomViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes like a plain ViewPager until paging is disabled.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
