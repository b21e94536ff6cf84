/*
 * Moves the seek bar while a seek key is held. A timer emits ticks, and each tick calls the
 * overlay's seekBy with the stored direction and the tick value as the repeat count, so later
 * ticks give larger steps.
 */
package app.loading;

import rx.functions.Action1;

/**
 * One tick of a held seek key: moves the overlay's seek bar one step in the direction, the tick
 * number counting as the repeat count so steps grow the longer the key is held.
 */
public class RepeatSeekAction implements Action1<Long> {
    public final PlaybackOverlayFragment fragment;
    public final int interval;
    public final int direction;

    public RepeatSeekAction(PlaybackOverlayFragment fragment, int interval, int direction) {
        this.fragment = fragment;
        this.interval = interval;
        this.direction = direction;
    }

    @Override
    public void call(Long tick) {
        fragment.seekBy(direction, tick);
    }
}
