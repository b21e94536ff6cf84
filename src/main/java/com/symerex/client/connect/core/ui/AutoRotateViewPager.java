/*
 * Turns a pager into a carousel that advances one page per interval through a self-rescheduling
 * handler message. It pauses while a key is held or the screen is touched and wraps from either
 * end on D-pad presses and swipes. The adapter is expected to repeat actualCount real pages many
 * times, and setCurrentItem(int) shifts an index by actualCount × 5000. Rotation runs only when
 * autoRotateEnabled is set. It restarts on key up, touch up and window visibility, and stops on
 * key down, touch down and hiding.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.viewpager.widget.ViewPager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

import app.content.util.ConfigManager;

import java.lang.ref.WeakReference;

import androidx.viewpager.widget.PagerAdapter;

public class AutoRotateViewPager extends ViewPager
{
    /**
     * Seconds read from configuration; intervalMillis multiplies by 1000L so the product is
     * computed as a long.
     */
    public final int autoRotateInterval;
    public final int minDragDistance;

    public Handler rotateHandler;
    /**
     * Restored by setPagerAdapter only when greater than zero.
     */
    public int savedPosition = 0;
    public boolean autoRotating;
    public float downX;
    public long intervalMillis;

    /**
     * Number of distinct real pages, supplied by the caller; both the offset and backward
     * wraparound depend on it, so it must be set before those paths run.
     */
    public int actualCount;
    public boolean autoRotateEnabled;

    /**
     * Registered only when accessibility is enabled; it announces the new page as focused only
     * while the pager holds focus.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            if (hasFocus())
            {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) { /* do nothing */ }

        @Override
        public void onPageScrollStateChanged(int i) { /* do nothing */ }
    };

    public AutoRotateViewPager(Context context)
    {
        super(context);
        autoRotateInterval = ConfigManager.getInstance().getInt("auto_rotate_interval");
        minDragDistance = getResources().getDimensionPixelSize(R.dimen.full_bleed_minimum_drag);
        intervalMillis = autoRotateInterval * 1000L;

        initRotation();
    }

    public AutoRotateViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        autoRotateInterval = ConfigManager.getInstance().getInt("auto_rotate_interval");
        minDragDistance = getResources().getDimensionPixelSize(R.dimen.full_bleed_minimum_drag);
        intervalMillis = autoRotateInterval * 1000L;

        initRotation();
    }

    /**
     * The adapter must be non-null. Example: with actualCount 4 the offset is 4 × 5000 = 20000; an
     * empty adapter gives 0.
     */
    private int getOffset()
    {
        PagerAdapter adapter = getAdapter();

        int offset = 0;
        if (adapter.getCount() == 0)
        {
            offset = 0;
        }
        else
        {
            int multiplier = 5000;
            offset = actualCount * multiplier;
        }
        return offset;
    }

    /**
     * Called from both constructors after intervalMillis is set, so the handler never reads an
     * unset interval.
     */
    public final void initRotation()
    {
        rotateHandler = new RotateHandler(this);

        if (AppManager.getAppComponent().getAccessibilityHelper().isEnabled())
        {
            addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * The saved position is reapplied through the overridden setCurrentItem(int), so it gets the
     * offset added.
     */
    public void setPagerAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);

        getAdapter().notifyDataSetChanged();

        if (savedPosition > 0)
            setCurrentItem(savedPosition);
    }

    /**
     * Direction 0 moves back and any other value moves forward. Example with count 10: back from
     * item 0 gives -1 and jumps to actualCount - 1 without animation; forward from 9 gives 10 and
     * jumps to 0. Every other move animates. These calls use setCurrentItem(int, boolean), so no
     * offset is added.
     */
    public final void scrollByDirection(int direction)
    {
        PagerAdapter adapter = getAdapter();
        if (adapter == null)
            return;

        int count = adapter.getCount();
        if (count <= 1)
            return;

        int currentItem = getCurrentItem();
        int nextItem = direction == 0 ? currentItem - 1 : currentItem + 1;


        if (nextItem < 0)
        {
            setCurrentItem(actualCount - 1, false);
        }
        else if (nextItem == count)
        {
            setCurrentItem(0, false);
        }
        else
        {
            setCurrentItem(nextItem, true);
        }
    }

    /**
     * Does nothing if already running or disabled. Removing message 0 before posting keeps at most
     * one tick pending.
     */
    public void startAutoRotate()
    {
        if (autoRotating || !autoRotateEnabled)
            return;

        long scheduleTime = intervalMillis;

        if (rotateHandler != null)
        {
            rotateHandler.removeMessages(0);
            rotateHandler.sendEmptyMessageDelayed(0, scheduleTime);
        }

        autoRotating = true;
    }

    public void stopAutoRotate()
    {
        if (rotateHandler == null || !autoRotating)
            return;

        autoRotating = false;
        rotateHandler.removeMessages(0);
    }

    /**
     * Key down stops rotation and key up restarts it, so the carousel holds still while a key is
     * down.
     */
    public boolean dispatchKeyEvent(KeyEvent ev)
    {
        if (ev.getAction() == KeyEvent.ACTION_UP)
        {
            startAutoRotate();
        }
        else if (ev.getAction() == KeyEvent.ACTION_DOWN)
        {
            stopAutoRotate();
            // at either end, wrap around instead of letting the key leave the pager
            if (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                int position = getCurrentItem();
                if (position == 0)
                {
                    scrollByDirection(0);
                    return true;
                }
            }
            else if (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                int position = getCurrentItem();
                PagerAdapter adapter = getAdapter();
                // Assumes an adapter is set; a right press on the last page then wraps to the
                // start and is consumed.
                int count = adapter.getCount();
                if (position == count - 1)
                {
                    scrollByDirection(1);
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(ev);
    }

    /**
     * The swipe direction is worked out from the raw action and the lifecycle from the masked
     * action; swipeDir stays -1 when the drag is shorter than minDragDistance. Example:
     * minDragDistance 50, down at x=300, up at x=220 gives 80 > 50, so swipeDir is 1, forward.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
        int a = ev.getAction();
        int swipeDir = -1;

        switch (a)
        {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference for all later move and up events in this
                // gesture.
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            {
                // dragged towards the next page
                if (downX - ev.getX() > minDragDistance)
                {
                    swipeDir = 1;
                }
                // dragged towards the previous page
                else if (ev.getX() - downX > minDragDistance)
                {
                    swipeDir = 0;
                }

                break;
            }
        }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                stopAutoRotate();
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            {
                // Rotation restarts on release before the wraparound check, so it resumes even
                // when the event is consumed below.
                startAutoRotate();

                // on the first page, scroll the pager here and consume the event
                if (swipeDir == 0 && getCurrentItem() == 0)
                {
                    int position = getCurrentItem();
                    if (position == 0)
                    {
                        scrollByDirection(0);
                        return true;
                    }
                }
                else if (swipeDir == 1 && getCurrentItem() == getAdapter().getCount() - 1)
                {
                    int position = getCurrentItem();

                    if (position == getAdapter().getCount() - 1)
                    {
                        scrollByDirection(1);
                        return true;
                    }
                }
                break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE)
        {
            startAutoRotate();
        }
        else
        {
            // The position is saved only while rotating and past the first page; position 0 would
            // not be restored anyway.
            if (autoRotating && getCurrentItem() > 0)
                savedPosition = getCurrentItem();

            stopAutoRotate();
        }
    }

    public void setActualCount(int actualCount)
    {
        this.actualCount = actualCount;
    }

    public void setAutoRotateEnabled(boolean enable)
    {
        autoRotateEnabled = enable;
    }

    /**
     * Requires an adapter. Example: count 20 and actualCount 4 give offset 20000, so item 3
     * becomes 3 % 20 + 20000 = 20003.
     */
    @Override
    public void setCurrentItem(int item)
    {
        if (getAdapter().getCount() == 0)
        {
            super.setCurrentItem(item, false);
        }
        else
        {
            int offset = getOffset();
            setCurrentItem((item % getAdapter().getCount()) + offset, false);
        }
    }

    /**
     * Keeps the pager only through a weak reference, so a queued message does not keep it
     * reachable; once it is collected, ticks are dropped.
     */
    public static class RotateHandler extends Handler
    {
        public final WeakReference<AutoRotateViewPager> pagerRef;

        public RotateHandler(AutoRotateViewPager pager)
        {
            super();
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Each tick advances one page and posts the next one. The loop runs until
            // stopAutoRotate removes message 0.
            if (msg.what == 0)
            {
                AutoRotateViewPager rotateViewPager = pagerRef.get();
                if (rotateViewPager != null)
                {
                    rotateViewPager.scrollByDirection(1);
                    long scheduleTime = rotateViewPager.intervalMillis;

                    Handler handler = rotateViewPager.rotateHandler;
                    if (handler != null)
                    {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, scheduleTime);
                    }
                }
            }
        }
    }

}
