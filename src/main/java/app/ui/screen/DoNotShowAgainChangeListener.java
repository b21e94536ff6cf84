/*
 * Stateless listener for the "do not show again" checkbox, so one shared INSTANCE serves every
 * dialog.
 */
package app.ui.screen;

import android.widget.CompoundButton;

import tv.client.app.core.connect.common.SharedPrefsManager;

/** The "do not show again" checkbox of the auto date and time dialog: checked stops the dialog. */
public final class DoNotShowAgainChangeListener implements CompoundButton.OnCheckedChangeListener {
    public static final DoNotShowAgainChangeListener INSTANCE = new DoNotShowAgainChangeListener();

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The stored flag is the inverse of the checkbox: checking stores false and unchecking
        // stores true again. apply writes in the background without blocking the UI thread.
        SharedPrefsManager.getInstance().editor.putBoolean("show_auto_date_time_dialog", !checked).apply();
    }
}
