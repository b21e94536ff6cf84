/*
 * A retry callback for the save-error dialog that runs the fragment's whole save again, so every
 * retry sends a fresh request.
 */
package app.profile.ui;

import rx.functions.Action0;

/** Retry of a failed profile save: saves again. */
public class RetrySaveAction implements Action0 {
    public final ProfileDetailsFragment fragment;

    public RetrySaveAction(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        fragment.saveProfile();
    }
}
