package com.symerex.visualseek;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the visual-seek SDK's thumbnail bubble over a seek bar: it shows the bubble root
 * view and the position text; without thumbnail data it draws no images.
 */
public class BubbleOverlay {
    /** The bubble's parts, each mapped to a view id of the host layout. */
    public enum BUBBLE_RESID_KEYWORD {
        bubble_fade_in_img,
        bubble_fade_out_img,
        bubble_time_text,
        bubble_cell_root,
        seekbar
    }

    public final Activity activity;
    public final Object sessionData;
    public final Map<BUBBLE_RESID_KEYWORD, Integer> views;
    public final boolean showPreviewImages;
    public boolean visible;

    public BubbleOverlay(Activity activity, Object sessionData, Map<BUBBLE_RESID_KEYWORD, Integer> views, boolean showPreviewImages) {
        this.activity = activity;
        this.sessionData = sessionData;
        this.views = views;
        this.showPreviewImages = showPreviewImages;
    }

    /** Shows the bubble at the position (ms). */
    public void show(int positionMs) {
        visible = true;
        setVisibility(View.VISIBLE);
        View text = find(BUBBLE_RESID_KEYWORD.bubble_time_text);
        if (text instanceof android.widget.TextView) {
            long s = positionMs / 1000L;
            ((android.widget.TextView) text).setText(String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
        }
    }

    public void dismiss() {
        visible = false;
        setVisibility(View.GONE);
    }

    private void setVisibility(int visibility) {
        View root = find(BUBBLE_RESID_KEYWORD.bubble_cell_root);
        if (root != null) {
            root.setVisibility(visibility);
        }
    }

    private View find(BUBBLE_RESID_KEYWORD key) {
        Integer id = views.get(key);
        return id == null || activity == null ? null : activity.findViewById(id);
    }
}
