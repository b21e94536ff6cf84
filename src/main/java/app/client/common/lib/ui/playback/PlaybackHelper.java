package app.client.common.lib.ui.playback;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;

import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;

/**
 * Starts playback of content from a phone screen: opens the content's play link, which the
 * player screen handles. The play link has no start option: fromStart is not read, and the one
 * caller, the phone guide's on-air program, plays its channel live.
 */
public final class PlaybackHelper {
    private PlaybackHelper() {
    }

    public static void play(Activity activity, ContentData content, boolean fromStart) {
        if (activity == null || content == null) {
            return;
        }
        String url = DeepLinks.getPlayUrl(content);
        if (url != null) {
            ActivityNavigator.openDeepLink(activity, url);
        }
    }
}
