/*
 * Dialog action for the EULA prompt's dismissal. It takes the first entry off the message warden's
 * pending list.
 */
package app.ui.screen;

import com.symerex.client.connect.mobile.MessageWarden;

import app.logo.EulaDialogHolder;
import app.tv.client.core.common.dialog.DialogAction;

/** The EULA prompt was closed: its message leaves the queue of pending messages. */
public final class DismissAction implements DialogAction {
    public final MessageWarden messageWarden;

    public DismissAction(MessageWarden messageWarden) {
        this.messageWarden = messageWarden;
    }

    @Override
    public void run(EulaDialogHolder holder, int which) {
        // This always removes the head of the list, so the prompt's message must be the first
        // pending one when the prompt closes.
        messageWarden.pendingMessages.remove(0);
    }
}
