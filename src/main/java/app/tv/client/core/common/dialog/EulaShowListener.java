/*
 * Sets holder.shown before running the action, so the action sees the dialog as open;
 * EulaDismissListener clears the flag again, so shown follows whether the prompt is on screen.
 */
package app.tv.client.core.common.dialog;

import android.content.DialogInterface;

import app.logo.EulaDialogHolder;

/** Show of the EULA prompt: keeps the holder's state and runs the action. */
public final class EulaShowListener implements DialogInterface.OnShowListener {
    public final EulaDialogHolder holder;
    public final DialogAction action;

    public EulaShowListener(EulaDialogHolder holder, DialogAction action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        holder.shown = true;
        action.run(holder, 0);
    }
}
