/*
 * A view with no drawing of its own that never takes focus. A static field holds the last instance
 * placed there.
 */
package com.symerex.client.connect.core.trickery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A transparent strip the TV shell lays over its UI at start; the one added last is {@link #current}. */
public class ReleaseOverlay extends View {
    /**
     * Static, so it keeps that view and its context alive until it is replaced or cleared.
     */
    public static ReleaseOverlay current;

    public ReleaseOverlay(Context context) {
        this(context, null, 0);
    }

    public ReleaseOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Not focusable, so D-pad focus passes over the strip to the UI beneath.
        setFocusable(false);
    }
}
