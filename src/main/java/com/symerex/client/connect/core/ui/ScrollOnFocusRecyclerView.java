/*
 * Smooth-scrolls the list to the adapter position of the child that has just taken focus, after
 * the normal focus handling has run.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** A list that scrolls the item taking the focus (D-pad, keyboard) into view. */
public class ScrollOnFocusRecyclerView extends RecyclerView {
    public ScrollOnFocusRecyclerView(Context context) {
        super(context);
    }

    public ScrollOnFocusRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollOnFocusRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Called first, so the focus change itself is done before any scrolling starts.
        super.requestChildFocus(child, focused);
        // child is the direct child that holds the focused view. A child with no adapter position,
        // such as one being removed, gives NO_POSITION and nothing scrolls.
        int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            smoothScrollToPosition(position);
        }
    }
}
