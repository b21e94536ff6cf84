/*
 * Reacts to the outcome of an avatar fetch. Only Boolean.TRUE reloads the images fragment's grid;
 * false or null leaves the grid as it is.
 */
package app.profile.ui;

import rx.functions.Action1;

/** The avatar list was fetched again: a successful fetch reloads the grid. */
public class ImageListChangeListener implements Action1<Boolean> {
    public final ProfileImagesFragment fragment;

    public ImageListChangeListener(ProfileImagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Boolean success) {
        if (Boolean.TRUE.equals(success)) {
            fragment.loadImages();
        }
    }
}
