/*
 * Listens to one image request and switches a title view as the callbacks arrive: on submit it
 * shows the title, on the final image it hides the title unless keepTitle is set, and on failure
 * it shows the title again.
 */
package app.content.util.image;

import android.view.View;
import android.widget.TextView;

import app.content.util.support.ImageLoadListener;

/**
 * Keeps a card readable while its image is missing: the title shows over the placeholder until
 * the image is set, and stays when the image fails; with {@code keepTitle} it stays in any case.
 */
public class PlaceholderInfo extends ImageLoadListener {
    public final TextView titleView;
    public final boolean keepTitle;

    public PlaceholderInfo(TextView titleView, boolean keepTitle) {
        this.titleView = titleView;
        this.keepTitle = keepTitle;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        // Every callback checks for null, so cards without a title view can still use this
        // listener.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, android.graphics.drawable.Animatable animatable) {
        // With keepTitle false, a submit followed by a loaded image leaves the title gone; with it
        // true, the title stays visible.
        if (titleView != null && !keepTitle) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
