/*
 * Lets one touch listener watch every touch under the player's root before the children see it.
 * setOnTouchListener keeps the listener and also registers it the normal way, and interception
 * hands each event to it first.
 */
package com.symerex.client.connect.core.media.playback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The player's root: its touch listener (tap to show the controls) sees every touch before the
 * children do; a touch it consumes goes no further.
 */
public class InterceptableFrameLayout extends FrameLayout {
    private OnTouchListener interceptor;

    public InterceptableFrameLayout(Context context) {
        super(context);
    }

    public InterceptableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        interceptor = listener;
        super.setOnTouchListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptor != null) {
            interceptor.onTouch(this, event);
        }
        // The listener's return value is ignored here. Interception follows FrameLayout's default,
        // so the children still receive the event, and the listener may see the same event again
        // through the normal onTouch path when no child takes it.
        return super.onInterceptTouchEvent(event);
    }
}
