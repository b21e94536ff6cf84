/*
 * A shared mutable holder; shown is volatile so other threads see its latest value.
 */
package app.logo;

import android.app.Dialog;

/** The EULA prompt's dialog and whether it is on screen now. */
public class EulaDialogHolder {
    public Dialog dialog;
    public volatile boolean shown;
}
