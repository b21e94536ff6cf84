/*
 * Rx action that ignores the emitted value. It has the shell report the current screen name, but
 * only while the navigator is resumable and its host is the TV controller fragment.
 */
package app.playback.resume;

/**
 * Runs when the navigator's ready signals have settled (see {@link FragmentNavigator#publishReady}):
 * reports the screen now shown to analytics.
 */
public final class DebounceHandler implements rx.functions.Action1<Object> {
    public final FragmentNavigator navigator;

    public DebounceHandler(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void call(Object ready) {
        if (navigator.mResumable && navigator.mNavigationHost instanceof TvControllerFragment) {
            ((TvControllerFragment) navigator.mNavigationHost).reportCurrentScreenName();
        }
    }
}
