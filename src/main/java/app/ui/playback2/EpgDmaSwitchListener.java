/*
 * Watches EPG DMA switch events for a playback fragment and stops playback when the event calls
 * for it. It records a system-interrupt end reason, stops the stream, and then shows either the
 * profile manager's no-out-of-home-rights alert or an alert chosen by the switch kind. That alert
 * cannot be cancelled and is sticky and retained. Its dismiss and dialog listeners share one
 * StopPlaybackAction, and its main listener gets the switch itself.
 */
package app.ui.playback2;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.content.util.alerts.AlertConfig;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.content.util.logging.Logger;
import app.playback.policy.PlaybackPolicy;
import app.player.model.SessionModel;
import app.content.util.support.DialogAction;
import app.content.util.support.DismissAction;
import app.content.util.support.DmaSwitchAction;

public final class EpgDmaSwitchListener implements androidx.lifecycle.Observer<Object> {
    public final MobilePlaybackFragment fragment;

    public EpgDmaSwitchListener(MobilePlaybackFragment mobilePlaybackFragment) {
        this.fragment = mobilePlaybackFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        MobilePlaybackFragment mobilePlaybackFragment = this.fragment;
        EpgDmaManager.EpgDmaSwitch epgDmaSwitch = (EpgDmaManager.EpgDmaSwitch) obj;
        String str = MobilePlaybackFragment.TAG;
        SessionModel playbackState = mobilePlaybackFragment.getPlaybackState();
        ContentData contentData = playbackState != null ? playbackState.getCurrentContent() : null;
        // Returns early unless the current content is post-roll eligible, or the switch is
        // OOM_TO_IM and the content is not playable now. For example, an OOM_TO_IM switch with
        // unplayable, non-eligible content goes on. Any other switch with non-eligible content
        // returns. A null session gives null content to both checks.
        if (((epgDmaSwitch != EpgDmaManager.EpgDmaSwitch.OOM_TO_IM || PlaybackPolicy.isPlayableNow(contentData)) && !mobilePlaybackFragment.isPostRollEligible(contentData))) {
            return;
        }
        // The end reason and its detail are written before stopPlayback is called.
        Logger.getInstance().mediaStats.VideoEndReason = MediaStats.EndReason.SYSTEM_INTERRUPT.toString();
        Logger.getInstance().mediaStats.VideoEndReasonDetail = "outofhome_restrictions";
        // This action is used only by the alert's dismiss and dialog listeners.
        StopPlaybackAction stopPlaybackAction = new StopPlaybackAction(mobilePlaybackFragment);
        mobilePlaybackFragment.stopPlayback();
        if (mobilePlaybackFragment.profileManager.isOOHUserBlocked()) {
            mobilePlaybackFragment.profileManager.showNoOutOfHomeRightAlert();
            return;
        }
        // Ordinal 1 keeps the out-of-home strings, 2 picks the out-of-market strings, and 3 picks
        // the in-market strings. Any other ordinal returns without an alert, after playback has
        // already been stopped.
        int ordinal = epgDmaSwitch.ordinal();
        int titleResId = R.string.out_of_home_alert_title;
        int messageResId = R.string.out_of_home_alert_message;
        if (ordinal != 1) {
            if (ordinal == 2) {
                titleResId = R.string.out_of_market_alert_title;
                messageResId = R.string.out_of_market_alert_message;
            } else if (ordinal == 3) {
                titleResId = R.string.in_market_alert_title;
                messageResId = R.string.in_market_alert_message;
            } else {
                return;
            }
        }
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder();
        alertDialogBuilder.titleResId = titleResId;
        alertDialogBuilder.messageResId = messageResId;
        AlertConfig alertConfig = new AlertConfig("MED");
        alertConfig.priority = 22;
        alertDialogBuilder.setCodeFrom(alertConfig);
        // The alert cannot be cancelled, and it is marked sticky and retained, so it must be
        // closed through its own buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.sticky = true;
        alertDialogBuilder.retained = true;
        alertDialogBuilder.dismissListener = new DismissAction(stopPlaybackAction);
        alertDialogBuilder.dialogListener = new DialogAction(stopPlaybackAction);
        alertDialogBuilder.listener = new DmaSwitchAction(epgDmaSwitch);
        alertDialogBuilder.showDefault();
    }
}
