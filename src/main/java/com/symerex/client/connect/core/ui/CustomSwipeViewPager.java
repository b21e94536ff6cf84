/*
 * A ViewPager that gives up its touch handling while swiping is off, so pages then change only
 * from code. setSwipe takes effect from the next touch event.
 */
package com.symerex.client.connect.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages can be changed by swiping only when swiping is on. */
public class CustomSwipeViewPager extends ViewPager {
    private boolean swipe = true;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When off, the pager never intercepts, so its children still get every touch.
        return swipe && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when off drops the gesture, so no drag or fling moves the pages.
        return swipe && super.onTouchEvent(event);
    }
}
