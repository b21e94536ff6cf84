/*
 * Handles the Upgrade button of the upgrade screen. It records the choice as not cancelled and
 * hands the activity to ForceUpgradeManager to open the upgrade.
 */
package app.ui.screen;

import android.view.View;

import com.symerex.client.connect.mobile.ForceUpgradeActivity;

import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import app.tv.client.shared.core.managers.ForceUpgradeManager;

/**
 * Upgrade button of the upgrade screen: logs the choice and opens the store page of the upgrade.
 */
public final class UpgradeClickListener implements View.OnClickListener {
    public final ForceUpgradeActivity activity;

    public UpgradeClickListener(ForceUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The final false marks the upgrade as taken; CancelUpgradeListener sends true for a skip.
        Logger.getInstance().upgradeState.update(StringUtils.getDeviceInfo(activity.getApplicationContext()),
                activity.upgradeAction, activity.upgradeLabel, false);
        // Unlike the cancel path, this neither finishes the activity nor clears the upgrade check.
        ForceUpgradeManager.getInstance().openUpgrade(activity);
    }
}
