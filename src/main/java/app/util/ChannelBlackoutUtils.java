package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared small helpers (the name is the first commit's); so far URL encoding of deep-link values.
 */
public final class ChannelBlackoutUtils {
    private ChannelBlackoutUtils() {
    }

    /** The value URL-encoded as UTF-8; null becomes "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the "no out-of-home rights" alert was shown for the current playback. */
    public static volatile boolean outOfHomeAlertShown;

    /** Forgets the shown out-of-home alert, so that it may be shown again. */
    public static void clearOutOfHomeAlert() {
        outOfHomeAlertShown = false;
    }
}
