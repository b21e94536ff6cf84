/*
 * Resolves the current channel by id through the channel repository. It uses the channel id of the
 * content in the shared session, or the last channel id kept in shared preferences when no
 * session, content or channel id is available.
 */
package app.loading;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import app.channel.model.Channel;
import app.playback.policy.MediaSessionHolder;
import app.player.timeshift.PlaybackSession;
import tv.client.app.core.connect.common.SharedPrefsManager;

/** The channel the user is on: the one playing, else the last one watched (null when none is known). */
public final class ChannelPicker {
    private ChannelPicker() {
    }

    public static Channel getCurrentChannel() {
        PlaybackSession session = MediaSessionHolder.getInstance().session;
        ContentData playing = session != null ? session.getContentData() : null;
        String channelId = playing != null ? playing.getChannelId() : null;
        // The stored id is read only when the playing content gives no channel id, so a playing
        // channel always wins over the stored one.
        if (channelId == null) {
            channelId = SharedPrefsManager.getLastChannelId();
        }
        return AppManager.getModels().channelRepository.getChannel(channelId);
    }
}
