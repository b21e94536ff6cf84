/*
 * A process-wide flag that is volatile, so readers on any thread see the latest write.
 */
package app.client.connect.platform.core.dialog.alert;

/** Whether an alert dialog is on screen; deep links are refused meanwhile. */
public final class AlertTracker {
    public static volatile boolean showing;

    private AlertTracker() {
    }
}
