/*
 * Whenever the sign-out dialog closes, for any reason, focus returns to the fragment's sign-out
 * row. If that row is null, focus stays wherever the system puts it.
 */
package app.ui.legal;

import android.content.DialogInterface;

/** Puts the focus back on the sign-out row when the sign-out question closes. */
public class SignOutDismissListener implements DialogInterface.OnDismissListener {
    public final SettingsMenuFragment fragment;

    public SignOutDismissListener(SettingsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.signOutOption != null) {
            fragment.signOutOption.requestFocus();
        }
    }
}
