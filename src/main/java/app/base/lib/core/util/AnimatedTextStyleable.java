/*
 * Holds the generated attribute array for AnimatedTextView. ATTRS is the same array object, not a
 * copy, so its indexes match R.styleable's.
 */
package app.base.lib.core.util;

import com.amarillo.tv.platform.R;

/**
 * The attributes AnimatedTextView reads from its layout, by index: 0 animation duration,
 * 1 horizontal pivot in percent, 2 focus scale.
 */
public final class AnimatedTextStyleable {
    public static final int[] ATTRS = R.styleable.AnimatedTextView;

    private AnimatedTextStyleable() {
    }
}
