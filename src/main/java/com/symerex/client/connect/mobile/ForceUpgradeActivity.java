/*
 * Shows the upgrade prompt described by the upgrade check that ForceUpgradeManager holds. The
 * check's action decides whether the cancel button is shown, and its message fills the text view.
 * Upgrade and cancel clicks go to listener objects given this activity. On resume the title,
 * message and button label are read aloud through text-to-speech. Back is ignored while the app is
 * locked; otherwise the skipped upgrade is logged and blackout state is cleared, which also
 * happens when the upgrade request returns.
 */
package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.UpgradeCheck;

import app.playback.resume.StringUtils;
import app.content.util.logging.Logger;
import app.util.ChannelBlackoutUtils;
import app.tv.client.shared.core.managers.ForceUpgradeManager;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.ui.screen.CancelUpgradeListener;
import app.ui.screen.NavigationActivity;
import app.ui.screen.UpgradeClickListener;

public class ForceUpgradeActivity extends NavigationActivity {

    public String message;
    public Button upgradeButton;
    public TextView titleView;
    public String upgradeAction;
    public String upgradeLabel;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_upgrade);

        // Get the upgrade action
        String action = null;
        UpgradeCheck upgradeCheck = ForceUpgradeManager.getInstance().getUpgradeCheck();
        // With no upgrade check the action stays null, so the cancel button stays visible.
        if (upgradeCheck != null) {
            action = upgradeCheck.getAction();
        }
        upgradeAction = action;

        upgradeButton = findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new UpgradeClickListener(this));
        // The label is captured now for the log entry written in onBackPressed.
        upgradeLabel = upgradeButton.getText().toString();

        Button cancelButton = findViewById(R.id.upgrade_cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CancelUpgradeListener(this));
            // The match ignores case, so "FORCED_UPGRADE" hides the cancel button too.
            if ("forced_upgrade".equalsIgnoreCase(action)) {
                // Hide the cancel button for forced upgrade
                cancelButton.setVisibility(View.GONE);
            }
        }
        TextView textView = findViewById(R.id.upgrade_textview);
        upgradeCheck = ForceUpgradeManager.getInstance().getUpgradeCheck();
        // With no check the message is empty, and the text view and speech get an empty line.
        message = upgradeCheck != null ? upgradeCheck.message : "";
        textView.setText(message);
        titleView = findViewById(R.id.upgrade_title);
    }

    @Override
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public void refreshUI(String message) {
        //No Op
    }

    @Override
    public void onStart() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Joins title, message and button label with newlines into one utterance; titleView and
        // upgradeButton are bound in onCreate.
        String ttsStr = String.format("%s\n%s\n%s",
                titleView.getText().toString(),
                message,
                upgradeButton.getText().toString());
        AppManager.instance.getTextToSpeech().speak(ttsStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ForceUpgradeManager.UPGRADE_REQUEST_CODE) {
            ChannelBlackoutUtils.clearState();
        }
    }

    @Override
    public void onBackPressed() {
        // While the app is locked, back does nothing and the prompt stays.
        if (AppManager.isLocked()) {
            return;
        }

        // log skipping upgrade
        Logger.getInstance().upgradeState.update(StringUtils.getDeviceInfo(getApplicationContext()), upgradeAction, upgradeLabel, true);
        ChannelBlackoutUtils.clearState();
        super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        return "OBE/Force Upgrade";
    }
}
