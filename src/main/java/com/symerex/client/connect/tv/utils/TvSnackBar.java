/*
 * A frame layout that inflates the tv_snack_bar layout into itself and starts hidden as GONE. Each
 * of the three constructors calls init after super, so every construction path ends up with the
 * same content and state.
 */
package com.symerex.client.connect.tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amarillo.tv.platform.R;

public class TvSnackBar extends FrameLayout {

    public TvSnackBar(Context context) {
        super(context);
        init();
    }

    public final void init() {
        inflate(getContext(), R.layout.tv_snack_bar, this);
        setVisibility(GONE);
    }

    public TvSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvSnackBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
