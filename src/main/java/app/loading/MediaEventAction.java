/*
 * Restarts the playback fragment's standby timer on user activity. A true event cancels the timer
 * and starts it again, but only while the fragment is attached and its timer subscription is still
 * live.
 */
package app.loading;

import rx.functions.Action1;

/**
 * A key was used while the standby timer runs (the TV screen reports every key release): the
 * standby countdown starts over.
 */
public class MediaEventAction implements Action1<Boolean> {
    public final BackgroundPlaybackFragment fragment;

    public MediaEventAction(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Boolean userActivity) {
        // A false or null event, a detached fragment, or a timer that is not running leaves
        // everything unchanged, so activity never starts a timer that was not already running.
        if (Boolean.TRUE.equals(userActivity) && fragment.isAdded() && fragment.standbySubscription != null
                && !fragment.standbySubscription.isUnsubscribed()) {
            fragment.cancelStandbyTimer();
            fragment.startStandbyTimer();
        }
    }
}
