/*
 * Click handler for the permission dialog's action button. For that button's id, it reports a
 * click with the value -1 to the dialog's Alert.ButtonListener, if one is set, and then dismisses
 * the dialog. Clicks from any other view do nothing.
 */
package app.logo;

import android.view.View;

import com.amarillo.tv.platform.R;

import e.a.a.a.b.dialog.alert.Alert;

import java.util.Objects;

public final class PermissionButtonListener implements View.OnClickListener {
    public final PermissionDialog dialog;

    public PermissionButtonListener(PermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        PermissionDialog dialog = this.dialog;
        Objects.requireNonNull(dialog);
        if (view.getId() == R.id.dialog_permission_btn) {
            Alert.ButtonListener buttonListener = dialog.listener;
            if (buttonListener != null) {
                buttonListener.onDialogButtonClicked(-1);
            }

            dialog.dismiss();
        }
    }
}
