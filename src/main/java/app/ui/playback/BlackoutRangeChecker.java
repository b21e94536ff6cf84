/*
 * Shows or hides the network page's logo by the outcome of its image load: the logo is shown once
 * the final image is set and hidden on failure, so a failed logo takes no space in the layout.
 */
package app.ui.playback;

import android.view.View;

import com.symerex.client.connect.mobile.details.NetworkDetailsActivity;

import app.content.util.support.ImageLoadListener;

/**
 * Told of the network logo's load on the network page: the logo shows once its image is set and
 * is hidden when the image fails, so the page keeps only the network's name.
 */
public class BlackoutRangeChecker extends ImageLoadListener {
    public final NetworkDetailsActivity activity;

    public BlackoutRangeChecker(NetworkDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, android.graphics.drawable.Animatable animatable) {
        activity.networkLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        activity.networkLogo.setVisibility(View.GONE);
    }
}
