/*
 * A click listener bound to one view id and one button code.
 */
package app.tv.client.core.common.dialog;

import android.view.View;

import app.logo.EulaDialogHolder;

/** A button of a dialog: runs its action for the button, then closes the dialog. */
public final class DialogButtonListener implements View.OnClickListener {
    public final EulaDialogHolder holder;
    public final DialogAction action;
    public final int viewId;
    public final int which;

    public DialogButtonListener(EulaDialogHolder holder, DialogAction action, int viewId, int which) {
        this.holder = holder;
        this.action = action;
        this.viewId = viewId;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored, so one instance set on several views acts only
        // for its own id.
        if (view.getId() != viewId) {
            return;
        }
        action.run(holder, which);
        // The action runs before the dismiss; a null dialog skips the dismiss, and dismissing also
        // fires any dismiss listener on the dialog.
        if (holder.dialog != null) {
            holder.dialog.dismiss();
        }
    }
}
