/*
 * Wraps session creation as an Rx source. Each subscription asks MediaSessionProvider to create a
 * session for the given activity, frame and type, emits that session once and then completes. The
 * session is created on whatever thread the subscription runs on.
 */
package app.loading;

import android.app.Activity;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.media.constants.MediaSessionType;

import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackSession;
import rx.Subscriber;
import rx.Observable;

/** Creates the preview's own playback session (RECENT card or PIP) on its video frame and emits it. */
public class InlinePlayerSource implements Observable.OnSubscribe<PlaybackSession> {
    public final Activity activity;
    public final FrameLayout frame;
    public final MediaSessionType type;

    public InlinePlayerSource(Activity activity, FrameLayout frame, MediaSessionType type) {
        this.activity = activity;
        this.frame = frame;
        this.type = type;
    }

    @Override
    public void call(Subscriber<? super PlaybackSession> subscriber) {
        // The session name joins "inline-" with the type's string form, so each type gets its own
        // name.
        PlaybackSession session = MediaSessionProvider.instance.createSession(activity, frame, "inline-" + type, type, null);
        subscriber.onNext(session);
        subscriber.onCompleted();
    }
}
