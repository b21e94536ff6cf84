/*
 * Behaves exactly like the save result action; only the type differs, so updates and saves share
 * one result path.
 */
package app.profile.ui;

/** The answer to updating a profile (see {@link ProfileSaveResultAction}). */
public class UpdateProfileResultAction extends ProfileSaveResultAction {
    public UpdateProfileResultAction(ProfileDetailsFragment fragment) {
        super(fragment);
    }
}
