/*
 * One eager instance holds a publish subject: publish pushes a channel to current subscribers
 * only, with no replay for late ones.
 */
package app.client.connect.platform.tv.playback;

import app.channel.model.Channel;
import rx.Observable;
import rx.subjects.PublishSubject;

/** The channels the TV player tunes to, published as they change. */
public class PlaybackRepository {
    private static final PlaybackRepository INSTANCE = new PlaybackRepository();

    public final PublishSubject<Channel> channels = PublishSubject.create();

    public static PlaybackRepository getInstance() {
        return INSTANCE;
    }

    public Observable<Channel> channelUpdates() {
        // asObservable hides the subject, so readers cannot emit.
        return channels.asObservable();
    }

    public void publish(Channel channel) {
        channels.onNext(channel);
    }
}
