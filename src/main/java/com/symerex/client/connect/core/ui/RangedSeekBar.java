/*
 * Clamps every progress value to a range inside the bar's 0..max scale and widens max when the
 * range ends beyond it. Left and right D-pad keys are left to the owner. Until setRange runs, the
 * range is the whole bar.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * A seek bar whose thumb may only move within a range [start, end] of its 0..max scale (the part
 * of a program that can be played); the user may move it only when allowed.
 */
public class RangedSeekBar extends SeekBar {
    private int startRange;
    /**
     * MAX_VALUE means no upper bound of its own; getEndRange then caps it at max.
     */
    private int endRange = Integer.MAX_VALUE;
    private boolean userCanSetProgress = true;

    public RangedSeekBar(Context context) {
        super(context);
    }

    public RangedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets only the bounds: the current progress is not clamped again until the next setProgress.
     */
    public void setRange(int start, int end) {
        this.startRange = start;
        this.endRange = end;
        // The bar spans at least the whole range (for VOD its end is the duration).
        if (end > getMax()) {
            setMax(end);
        }
        invalidate();
    }

    public int getStartRange() {
        return startRange;
    }

    public int getEndRange() {
        // Example: with a range of 10..50 and max 100 it returns 50; with the default end it
        // returns 100.
        return Math.min(endRange, getMax());
    }

    public void setUserCanSetProgress(boolean userCanSetProgress) {
        this.userCanSetProgress = userCanSetProgress;
    }

    public boolean getUserCanSetProgress() {
        return userCanSetProgress;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Example: with a range of 10..50, setProgress(70) gives 50 and setProgress(5) gives 10.
        // If start exceeds end, the start wins.
        super.setProgress(Math.max(startRange, Math.min(progress, getEndRange())));
    }

    /** The owner moves the thumb itself in steps; the bar does not move on arrow keys. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Returning false leaves the key unhandled, so it travels on to the views and activity
            // above.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
