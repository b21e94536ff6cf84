/*
 * Passes a cancel of the EULA dialog to its action with which set to 0. It leaves holder.shown
 * unchanged, because Android follows a cancel with a dismiss, which an EulaDismissListener clears.
 */
package app.tv.client.core.common.dialog;

import android.content.DialogInterface;

import app.logo.EulaDialogHolder;

/** Cancel of the EULA prompt: keeps the holder's state and runs the action. */
public final class EulaCancelListener implements DialogInterface.OnCancelListener {
    public final EulaDialogHolder holder;
    public final DialogAction action;

    public EulaCancelListener(EulaDialogHolder holder, DialogAction action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        action.run(holder, 0);
    }
}
