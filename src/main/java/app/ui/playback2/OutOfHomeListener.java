/*
 * Watches a boolean flag for a playback fragment. When the flag turns false while the current
 * content is post-roll eligible, it records a system-interrupt end reason and stops playback. It
 * then shows either the profile manager's no-out-of-home-rights alert or a non-cancellable
 * out-of-home alert. A true value, or content that is not eligible, does nothing.
 */
package app.ui.playback2;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.content.util.alerts.AlertConfig;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.content.util.logging.Logger;
import app.player.model.SessionModel;

public final class OutOfHomeListener implements androidx.lifecycle.Observer<Object> {
    public final MobilePlaybackFragment fragment;

    public OutOfHomeListener(MobilePlaybackFragment mobilePlaybackFragment) {
        this.fragment = mobilePlaybackFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        MobilePlaybackFragment mobilePlaybackFragment = this.fragment;
        // The observed value must be a non-null Boolean; anything else fails the cast or the
        // unboxing.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        String str = MobilePlaybackFragment.TAG;
        SessionModel playbackState = mobilePlaybackFragment.getPlaybackState();
        ContentData contentData = playbackState != null ? playbackState.getCurrentContent() : null;
        // A null session gives null content to isPostRollEligible.
        if (!booleanValue && mobilePlaybackFragment.isPostRollEligible(contentData)) {
            Logger.getInstance().mediaStats.VideoEndReason = MediaStats.EndReason.SYSTEM_INTERRUPT.toString();
            Logger.getInstance().mediaStats.VideoEndReasonDetail = "outofhome_restrictions";
            mobilePlaybackFragment.stopPlayback();
            if (mobilePlaybackFragment.profileManager.isOOHUserBlocked()) {
                mobilePlaybackFragment.profileManager.showNoOutOfHomeRightAlert();
                return;
            }
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder();
            alertDialogBuilder.titleResId = R.string.out_of_home_alert_title;
            alertDialogBuilder.messageResId = R.string.out_of_home_alert_message;
            AlertConfig alertConfig = new AlertConfig("MED");
            alertConfig.priority = 22;
            alertDialogBuilder.setCodeFrom(alertConfig);
            alertDialogBuilder.setCancelable(false);
            // Unlike the DMA switch alert, this one is not marked sticky or retained, and its only
            // listener is the dismiss action.
            alertDialogBuilder.dismissListener = new OutOfHomeDismissAction(mobilePlaybackFragment);
            alertDialogBuilder.showDefault();
        }
    }
}
