/*
 * Decides for each polling tick whether to skip it by reading the playback state of the controller
 * in the shared MediaSessionHolder. The holder is read on every tick, so a controller that
 * replaced the old one is seen at the next tick. The answer is true (skip) unless the state is
 * STATE_PLAYING, and a missing controller or a state not yet reported counts as not playing.
 */
package app.playback.resume;

import android.support.v4.media.session.PlaybackStateCompat;

import app.player.timeshift.PlaybackSession;
import app.playback.policy.MediaSessionHolder;
import rx.functions.Func1;

/**
 * Skips the polling ticks after a main-session change until the new session plays (true = skip).
 */
public final class SessionStartFilter implements Func1<Long, Boolean> {
    public final PlaybackSession.PlaybackListener listener;

    public SessionStartFilter(PlaybackSession.PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public Boolean call(Long tick) {
        MediaSessionHolder holder = MediaSessionHolder.getInstance();
        PlaybackStateCompat state = holder.mediaController != null ? holder.mediaController.getPlaybackState() : null;
        return state == null || state.getState() != PlaybackStateCompat.STATE_PLAYING;
    }
}
