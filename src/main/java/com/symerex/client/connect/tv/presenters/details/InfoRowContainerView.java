/*
 * Gives a LinearLayout one optional key listener, set with setKeyEventInterceptor, that is asked
 * before the layout passes a key to its focused child.
 */
package com.symerex.client.connect.tv.presenters.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/** The row of an info module's buttons; its key interceptor sees the row's keys first. */
public class InfoRowContainerView extends LinearLayout {
    private OnKeyListener keyEventInterceptor;

    public InfoRowContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventInterceptor(OnKeyListener interceptor) {
        this.keyEventInterceptor = interceptor;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This reads as (interceptor set and returns true) or super. A true result consumes the
        // key, so the children never see it. A false result, or no interceptor at all, falls
        // through to normal dispatch. Key-down and key-up events both pass through here.
        return keyEventInterceptor != null && keyEventInterceptor.onKey(this, event.getKeyCode(), event) || super.dispatchKeyEvent(event);
    }
}
