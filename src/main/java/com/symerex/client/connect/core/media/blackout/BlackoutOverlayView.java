/*
 * A FrameLayout with one full-size child chosen at construction, either an image view or a text
 * view. Content is only stored and is not applied to either view here, so setting the text or
 * loading the image is left to the code that builds the overlay.
 */
package com.symerex.client.connect.core.media.blackout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Overlay laid over the video during a blackout: a message or an image, whose text or image URL is
 * {@link #content}. Only the view matching the blackout kind is created; the other stays null.
 */
public class BlackoutOverlayView extends FrameLayout {
    public final String content;
    public final TextView messageView;
    public final SimpleDraweeView imageView;

    public BlackoutOverlayView(Context context, String content, boolean image) {
        super(context);
        // Null content is stored as empty.
        this.content = content == null ? "" : content;
        // One params object serves the single child that gets added, filling the frame in both
        // directions.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The image flag alone picks the child, whatever the content holds.
        if (image) {
            messageView = null;
            imageView = new SimpleDraweeView(context);
            addView(imageView, params);
        } else {
            imageView = null;
            messageView = new TextView(context);
            addView(messageView, params);
        }
    }
}
