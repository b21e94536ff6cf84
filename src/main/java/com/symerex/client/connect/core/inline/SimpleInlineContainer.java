/*
 * Wraps one FrameLayout that is created in the constructor and handed out through getView for
 * adding to a parent. Margin-capable layout params are set up front, so the top margin can later
 * be shifted upward.
 */
package com.symerex.client.connect.core.inline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The frame an inline (preview) player draws into, laid over a row; it may reach above the row. */
public class SimpleInlineContainer {
    private final FrameLayout view;

    public SimpleInlineContainer(Context context) {
        view = new FrameLayout(context);
        // setNegativeTopMargin casts to MarginLayoutParams, so these params must stay
        // margin-capable.
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    /** Moves the frame up by the given dimension resource. */
    public void setNegativeTopMargin(int dimenRes) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The dimension is turned into whole pixels and negated, e.g. a 24px dimension gives a top
        // margin of -24.
        params.topMargin = -view.getResources().getDimensionPixelSize(dimenRes);
        // Setting the params again makes the view ask for a new layout, so the shift shows up.
        view.setLayoutParams(params);
    }
}
