/*
 * Rx action that loads profiles and blocks its thread until loading completes, so running it on
 * the main thread would block that thread.
 */
package app.playback.resume;

import com.symerex.client.connect.core.AppManager;

import rx.functions.Action0;

/** Reloads the account's profiles (for the voice assistant) on the scheduler it runs on. */
public final class ProfileFetcher implements Action0 {
    public final TvControllerFragment fragment;

    public ProfileFetcher(TvControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        AppManager.getAppComponent().profileManager().loadProfilesCompletable().await();
    }
}
