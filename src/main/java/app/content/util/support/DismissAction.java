/*
 * Adapts a Runnable to the platform's dismiss listener; the dialog argument is ignored, so the
 * action runs however the dialog was closed.
 */
package app.content.util.support;

import android.content.DialogInterface;

/** An alert's dismiss runs the given action. */
public final class DismissAction implements DialogInterface.OnDismissListener {
    public final Runnable action;

    public DismissAction(Runnable action) {
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        action.run();
    }
}
