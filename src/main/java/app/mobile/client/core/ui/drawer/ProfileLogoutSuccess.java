/*
 * Keeps the callback given at construction and calls onLoggedOut() once for each completion it
 * receives.
 */
package app.mobile.client.core.ui.drawer;

import rx.functions.Action0;

/** Completion of the side menu's sign-out chain: hands over to the {@link ProfileLogoutCallback}. */
public class ProfileLogoutSuccess implements Action0 {
    private final ProfileLogoutCallback callback;

    public ProfileLogoutSuccess(ProfileLogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call() {
        callback.onLoggedOut();
    }
}
