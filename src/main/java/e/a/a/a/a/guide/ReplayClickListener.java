/*
 * Opens catch-up for the fragment's selected channel, then hides the overlays and the logo.
 */
package e.a.a.a.a.guide;

import android.view.View;

import app.util.ChannelBlackoutUtils;

/** The overlay's Replay button: catch-up opens for the chosen channel (not during a blackout). */
public class ReplayClickListener implements View.OnClickListener {
    public final FullGuideFragment fragment;

    public ReplayClickListener(FullGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // During an active blackout the click does nothing at all.
        if (!ChannelBlackoutUtils.isBlackoutActive()) {
            // selectedChannel is read at click time, so catch-up opens for whichever channel is
            // selected then.
            fragment.showCatchupWithChannel(true, fragment.selectedChannel);
            fragment.hideOverlays();
            fragment.setLogoVisible(false);
        }
    }
}
