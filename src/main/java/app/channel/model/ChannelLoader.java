/*
 * Wraps a line-up lookup in a Single that does the work only when subscribed, so the line-up load
 * runs on whatever scheduler the subscriber picks.
 */
package app.channel.model;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import rx.Single;

/**
 * Loads one channel of the line-up by id from the channel repository.
 */
public final class ChannelLoader {
    private ChannelLoader() {
    }

    /** The channel, or an error (DATA_ERROR) when the line-up has no channel of that id. */
    public static Single<Channel> loadChannel(String channelId) {
        return Single.fromCallable(() -> {
            Channel channel = AppManager.getModels().channelRepository.getChannel(channelId);
            // A miss becomes an error signal rather than a null item.
            if (channel == null) {
                throw new SimpleException(ErrorType.DATA_ERROR, "No channel " + channelId);
            }
            return channel;
        });
    }
}
