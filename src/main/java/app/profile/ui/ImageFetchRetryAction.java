/*
 * The same avatar retry as on the images page, run from the details page. The fragment must still
 * be attached for getContext to return a context.
 */
package app.profile.ui;

import e.a.a.a.b.avatars.AvatarLoader;
import rx.functions.Action0;

/** Retry of a failed avatar fetch on the profile details page: fetches the avatars again. */
public class ImageFetchRetryAction implements Action0 {
    public final ProfileDetailsFragment fragment;

    public ImageFetchRetryAction(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        AvatarLoader.getInstance().load(fragment.getContext().getApplicationContext());
    }
}
