/*
 * Handles the Cancel button of the upgrade screen. It records the skipped upgrade, clears the
 * stored upgrade check, sends a local broadcast for whatever is waiting on the upgrade, and
 * finishes the activity, in that order.
 */
package app.ui.screen;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symerex.client.connect.mobile.ForceUpgradeActivity;

import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import app.util.ChannelBlackoutUtils;

/**
 * Cancel button of the upgrade screen: logs the skipped upgrade, tells the waiting startup that
 * the upgrade was cancelled (so it goes on) and closes the screen.
 */
public final class CancelUpgradeListener implements View.OnClickListener {
    /**
     * Receivers must register for exactly this action string, because the broadcast is sent only
     * through LocalBroadcastManager, inside the app's own process.
     */
    public static final String ACTION_FORCE_UPGRADE_CANCELLED = "com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED";

    public final ForceUpgradeActivity activity;

    public CancelUpgradeListener(ForceUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The final true marks the upgrade as cancelled; UpgradeClickListener passes false for the
        // same record.
        Logger.getInstance().upgradeState.update(StringUtils.getDeviceInfo(activity.getApplicationContext()),
                activity.upgradeAction, activity.upgradeLabel, true);
        // The upgrade check is cleared before the broadcast goes out, so it is already null when
        // receivers react.
        ChannelBlackoutUtils.clearState();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_FORCE_UPGRADE_CANCELLED));
        // The screen closes only after the broadcast has been sent.
        activity.finish();
    }
}
