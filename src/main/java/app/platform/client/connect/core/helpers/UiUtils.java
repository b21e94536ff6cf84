/*
 * Holds only a log tag; the private constructor blocks instances.
 */
package app.platform.client.connect.core.helpers;

/** UI helpers of the player screens. */
public final class UiUtils {
    public static final String TAG = "UiUtils";

    private UiUtils() {
    }
}
