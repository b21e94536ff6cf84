/*
 * Asks the AvatarLoader singleton to fetch the avatars again, using the application context. The
 * fragment must still be attached, because getContext returns null otherwise.
 */
package app.profile.ui;

import e.a.a.a.b.avatars.AvatarLoader;
import rx.functions.Action0;

/** Retry when the avatar grid had nothing to show: fetches the avatars again (the grid reloads on the answer). */
public class EmptyImagesRetryAction implements Action0 {
    public final ProfileImagesFragment fragment;

    public EmptyImagesRetryAction(ProfileImagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        AvatarLoader.getInstance().load(fragment.getContext().getApplicationContext());
    }
}
