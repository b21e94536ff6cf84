/*
 * Adds no behaviour: it only passes the context and theme resource to the platform Dialog
 * constructor.
 */
package app.logo;

import android.app.Dialog;
import android.content.Context;

/** Base of the app's own dialogs: a platform dialog with the app's theme. */
public class AppDialog extends Dialog {
    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
