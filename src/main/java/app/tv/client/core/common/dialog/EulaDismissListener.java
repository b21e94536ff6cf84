/*
 * Clears holder.shown before running the action, so the action already sees the dialog as closed;
 * which is 0 because no button is involved.
 */
package app.tv.client.core.common.dialog;

import android.content.DialogInterface;

import app.logo.EulaDialogHolder;

/** Dismiss of the EULA prompt: keeps the holder's state and runs the action. */
public final class EulaDismissListener implements DialogInterface.OnDismissListener {
    public final EulaDialogHolder holder;
    public final DialogAction action;

    public EulaDismissListener(EulaDialogHolder holder, DialogAction action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        holder.shown = false;
        action.run(holder, 0);
    }
}
