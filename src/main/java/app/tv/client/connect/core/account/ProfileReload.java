/*
 * Shared by the add and update actions, so both refresh the profile list synchronously in the same
 * way.
 */
package app.tv.client.connect.core.account;

import com.symerex.client.connect.core.login.ProfileManager;

import app.tv.client.connect.core.CoreUtils;
import rx.Completable;

/**
 * Reloads the profiles on the current thread. The add/update actions run on the profile manager's
 * serial thread, so waiting there for {@code loadProfilesCompletable} (queued on that same thread)
 * would never end; the reload runs the fetch directly instead. The active profile is the one the
 * sign-in is bound to on the backend. A failed reload is logged; the add or update stands.
 */
final class ProfileReload {
    private ProfileReload() {}

    static void reload(ProfileManager profileManager) {
        // get() subscribes and blocks until the emitter completes or fails, then returns the error
        // or null; fetchAndSetProfiles gets a null first argument and the emitter to signal.
        Throwable error = Completable.fromEmitter(
                emitter -> profileManager.fetchAndSetProfiles(null, emitter)).get();
        if (error != null) {
            // The add or update itself succeeded; the list stays as it was until the next load.
            CoreUtils.logException(error, "ProfileManager", "reloading profiles");
        }
    }
}
