/*
 * Holds the activity and intent data until the channel arrives, then builds the channel's play url
 * from its id and the play-channel path resource and opens it in-app.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amarillo.tv.platform.R;

import app.channel.model.Channel;
import rx.functions.Action1;

/**
 * Opens the playback of a channel loaded for {@link DeepLinks#navigateToContent}.
 */
public final class ChannelResultHandler implements Action1<Channel> {
    private final Activity activity;
    private final Intent hintIntent;
    private final Bundle extras;

    public ChannelResultHandler(Activity activity, Intent hintIntent, Bundle extras) {
        this.activity = activity;
        this.hintIntent = hintIntent;
        this.extras = extras;
    }

    @Override
    public void call(Channel channel) {
        String url = DeepLinks.buildPlayUrl(channel.id, DeepLinks.getStringResource(R.string.path_tv_play_channel));
        // No options and request code 0 start plainly; a url no screen handles ends in the
        // deep-link error dialog inside navigateWithIntent.
        ActivityNavigator.navigateWithExtras(activity, url, null, 0, hintIntent, extras);
    }
}
