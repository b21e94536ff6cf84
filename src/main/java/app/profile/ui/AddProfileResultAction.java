/*
 * Reuses ProfileSaveResultAction unchanged for the add path, passing the details fragment on; it
 * adds no behaviour of its own.
 */
package app.profile.ui;

/** The answer to adding a profile (see {@link ProfileSaveResultAction}). */
public class AddProfileResultAction extends ProfileSaveResultAction {
    public AddProfileResultAction(ProfileDetailsFragment fragment) {
        super(fragment);
    }
}
