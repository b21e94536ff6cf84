/*
 * Alert button listener for the invalid-name alert. Whichever button was pressed, it moves the
 * focus back to the details fragment's name input.
 */
package app.profile.ui;

import e.a.a.a.b.dialog.alert.Alert;

/** After the "invalid name" alert: the name field takes the focus again for a correction. */
public class InvalidNameAction implements Alert.ButtonListener {
    public final ProfileDetailsFragment fragment;

    public InvalidNameAction(ProfileDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        fragment.nameInput.requestFocus();
    }
}
