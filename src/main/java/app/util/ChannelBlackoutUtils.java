/*
 * Static helpers used across screens and playback. They cover blackout labels built on one shared
 * set of blacked-out channel ids, queries of the main playback session held by MediaSessionHolder,
 * flags read from the client config, and small formatting and resource helpers. Every blackout
 * text goes through isBlackedOut, so adding ids to blackedOutChannels is what makes labels,
 * prefixes and accessibility text appear. The static state lives for the whole process and may be
 * changed from any thread, which is why it uses a concurrent set and a volatile flag.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared small helpers (the name is the first commit's); so far URL encoding of deep-link values.
 */
public final class ChannelBlackoutUtils {
    private ChannelBlackoutUtils() {
    }

    /** Log tag of the helpers. */
    public static final String logTag = "ChannelBlackoutUtils";

    /** Log tag of the helpers, as the callers name it. */
    public static final String TAG = logTag;

    /** The title shown over blacked-out previews. */
    public static String blackoutTitle = "Blacked out";

    /** Hides the soft keyboard shown for the view (nothing when the view is null). */
    public static void hideKeyboard(android.view.View view) {
        if (view != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The flags value 0 passes no hide options.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * True when catalogue searches look only at what airs now (a one-minute window) rather than
     * the past week: the client config's "search_short_time_window".
     */
    public static boolean useShortTimeWindow() {
        // false is the fallback when the config has no such key.
        return app.content.util.ConfigManager.getInstance().getBoolean("search_short_time_window", false);
    }

    /** The XML namespace of the framework's attributes. */
    public static final String androidNamespace = "http://schemas.android.com/apk/res/android";

    /** The color of a color resource. */
    public static int getColor(android.content.Context context, int colorRes) {
        // ContextCompat picks the framework call that suits the device's API level.
        return androidx.core.content.ContextCompat.getColor(context, colorRes);
    }

    /** The drawable of a drawable resource. */
    public static android.graphics.drawable.Drawable getDrawable(android.content.Context context, int drawableRes) {
        return androidx.core.content.ContextCompat.getDrawable(context, drawableRes);
    }

    /** The value URL-encoded as UTF-8; null becomes "". */
    public static String encode(String value) {
        // null maps to the empty string instead of throwing.
        if (value == null) {
            return "";
        }
        try {
            // This is form encoding: a space becomes "+", not "%20". For example, "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so the checked exception is only rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user is out of home now (the profile's in-home status). */
    public static boolean isOutOfHome() {
        // The result is the negation of the profile manager's in-home status.
        return !com.symerex.client.connect.core.AppManager.getAppComponent().profileManager().isUserInHome();
    }

    /** Whether the guide offers the local market's channels ("local_channels_enabled" in the client config). */
    public static boolean isLocalChannelsEnabled(app.content.util.ConfigManager config) {
        return config.getBoolean("local_channels_enabled", false);
    }

    /** Whether the "no out-of-home rights" alert was shown for the current playback. */
    public static volatile boolean outOfHomeAlertShown;

    /** Forgets the shown out-of-home alert, so that it may be shown again. */
    public static void clearOutOfHomeAlert() {
        outOfHomeAlertShown = false;
    }

    /** Ids of the channels blacked out where the user is, as the last blackout checks found. */
    public static final java.util.Set<String> blackedOutChannels = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** " (Blacked out)" after the title of content on a blacked-out channel, else "". */
    public static String getBlackoutLabel(com.symerex.client.connect.core.datasources.ContentData content) {
        // Null content gets "" because isBlackedOut treats it as not blacked out.
        return isBlackedOut(content) ? " (Blacked out)" : "";
    }

    /** "Not available here • " before the info line of content on a blacked-out channel, else "". */
    public static String getBlackoutPrefix(com.symerex.client.connect.core.datasources.ContentData content) {
        return isBlackedOut(content) ? "Not available here • " : "";
    }

    /** The same label as {@link #getBlackoutLabel}, put after a title. */
    public static String getBlackoutSuffix(com.symerex.client.connect.core.datasources.ContentData content) {
        // This has the same result as getBlackoutLabel and getAccessibilityInfo.
        return getBlackoutLabel(content);
    }

    /**
     * The watched part of the content as {progress, max} in seconds: the elapsed part of a program
     * on air; progress 0 for anything else.
     */
    public static int[] getProgress(com.symerex.client.connect.core.datasources.ContentData content) {
        if (content == null) {
            // Null content gives no progress and no length.
            return new int[] {0, 0};
        }
        if (content.program != null && content.isAiring()) {
            long start = content.program.start_time;
            // Progress is now minus start and max is end minus start, in the same units as the
            // program times. For example, start 1000, now 1600 and end 2800 give {600, 1800}. Both
            // values are narrowed to int.
            return new int[] {(int) (app.env.ApiEnvironment.now() - start), (int) (content.program.end_time - start)};
        }
        // No resume positions are kept on the device, so other items show no progress.
        long max = content.duration != null ? content.duration : 0L;
        // A missing duration gives {0, 0}.
        return new int[] {0, (int) max};
    }

    /** Plays the channel live in the main playback session, if there is one. */
    public static void tuneToChannel(app.channel.model.Channel channel) {
        app.player.timeshift.PlaybackSession session = app.playback.policy.MediaSessionHolder.getInstance().session;
        // With no session or no channel, nothing plays.
        if (session != null && channel != null) {
            // Live playback starts at offset 0 and reuses the current session's options.
            session.authorizeAndStartPlaybackForUri(app.deeplink.DeepLinks.getPlaybackUri(
                    com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE, channel.id, 0L), session.options);
        }
    }

    /** Seconds as "h:mm:ss", or "m:ss" under an hour. */
    public static String formatDuration(int seconds) {
        // Negative input is clamped to 0. For example, 3725 gives "1:02:05" and 125 gives "2:05".
        // Locale.US keeps ASCII digits whatever the device locale.
        int s = Math.max(0, seconds);
        return s >= 3600 ? String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(java.util.Locale.US, "%d:%02d", s / 60, s % 60);
    }

    private static boolean isBlackedOut(com.symerex.client.connect.core.datasources.ContentData content) {
        // Content without a channel id is never treated as blacked out.
        String channelId = content == null ? null : content.getChannelId();
        return channelId != null && blackedOutChannels.contains(channelId);
    }

    /** Forgets the upgrade check's answer once the upgrade screen is left (skipped, or back from the store). */
    public static void clearState() {
        // The answer is reset to null, so the stored check holds no result afterwards.
        app.tv.client.shared.core.managers.ForceUpgradeManager.getInstance().setUpgradeCheck(null);
    }

    /** Whether the main playback session is in a blackout now. */
    public static boolean isBlackoutActive() {
        app.player.timeshift.PlaybackSession session = app.playback.policy.MediaSessionHolder.getInstance().session;
        // With no session, this is false.
        return session != null && session.isInBlackout();
    }

    /**
     * Whether the player is left for the end-of-playback screen when an item ends: a VOD item has
     * nothing that follows it on its own (live and recordings go back to a channel or the menu).
     */
    public static boolean shouldExitAfterPlayback() {
        app.player.timeshift.PlaybackSession session = app.playback.policy.MediaSessionHolder.getInstance().session;
        // This is false when there is no session or session model, or when the media type is
        // anything other than VOD.
        return session != null && session.sessionModel != null
                && session.sessionModel.mediaType == com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.VOD;
    }

    /** Whether the tag is among the content's tags (categories). */
    public static boolean containsTag(String tag, java.util.List<String> tags) {
        // Null tags give false. Matching uses equals, so it is exact and case-sensitive.
        return tags != null && tags.contains(tag);
    }

    /** What a screen reader adds after a card's title: the blackout label of a blacked-out channel's content. */
    public static String getAccessibilityInfo(com.symerex.client.connect.core.datasources.ContentData content) {
        return getBlackoutLabel(content);
    }

    /** Whether the channel has blackouts to track while it plays. */
    public static boolean isBlackoutEnabled(app.channel.model.Channel channel) {
        // A null channel gives false.
        return channel != null && channel.data.is_blackout_enabled;
    }
}
