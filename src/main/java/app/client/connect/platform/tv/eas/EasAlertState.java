/*
 * Wraps one alert dialog together with a process-wide force-tune flag that dismissing clears.
 */
package app.client.connect.platform.tv.eas;

import e.a.a.a.b.dialog.alert.Alert;

/**
 * An emergency alert (EAS) on screen. While an alert force-tunes the player,
 * {@link #forceTuneActive} blocks every remote key.
 */
public class EasAlertState {
    public static boolean forceTuneActive;

    public final Alert alert;

    public EasAlertState(Alert alert) {
        this.alert = alert;
    }

    public void dismiss() {
        // Only an alert that is added gets dismissed, but the flag is cleared in every case, even
        // when the alert is null.
        if (alert != null && alert.isAdded()) {
            alert.dismissAllowingStateLoss();
        }
        forceTuneActive = false;
    }
}
