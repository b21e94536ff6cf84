/*
 * Plays the content given at construction: its playback URI comes from PlaybackUtils, and the
 * fragment's playback configuration is the one it holds when the callback runs.
 */
package app.ui.playback2;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.platform.client.connect.core.media.PlaybackUtils;
import rx.functions.Action0;

/** After the "start over expired" alert: the program's channel plays on live instead. */
public final class StartOverCallbackImpl implements Action0 {
    public final MobilePlaybackFragment fragment;
    public final ContentData content;

    public StartOverCallbackImpl(MobilePlaybackFragment fragment, ContentData content) {
        this.fragment = fragment;
        this.content = content;
    }

    @Override
    public void call() {
        fragment.playStream(PlaybackUtils.getPlaybackUri(content), fragment.playbackConfiguration);
    }
}
