/*
 * Abstract base for alert builders. It holds the mutable text, resource-id, flag and listener
 * settings that an Alert receives through its constructor, with -1 meaning an unset resource id.
 * Subclasses provide createDialog. show and showDefault build a new Alert on each call and show it
 * right away; showDefault passes a null activity.
 */
package e.a.a.a.b.dialog.alert;

import android.app.Activity;
import android.content.DialogInterface;

import com.amarillo.tv.platform.R;

import app.content.util.alerts.AlertConfig;
import app.playback.resume.StringUtils;

public abstract class DialogBuilder {
    public String title;
    public String message;
    public String code;
    public Alert.ButtonListener actionHandler;
    public Alert.ActionListener listener;
    public Alert.DialogListener dialogListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;

    /**
     * -1 means unset; ErrorDialog and the builders test for it before overriding defaults.
     */
    public int titleResId = -1;
    public int messageResId = -1;
    public int extraResId = -1;
    /**
     * Only the close button has a default text; the retry and secondary texts start unset.
     */
    public int closeButtonTextResId = R.string.ok;
    public int secondaryResId = -1;
    public int retryButtonTextResId = -1;
    public boolean cancelable = true;
    public boolean fatal = false;
    public boolean sticky = false;
    public boolean dismissOnCloseButton = true;
    public boolean showProgress = false;
    public boolean retained = false;
    public boolean isModal = false;
    /** A layout to use instead of the standard one (it keeps the standard view ids). */
    public int layoutResId = -1;
    /** Told when the dialog's views exist, to set up a custom layout's extra views. */
    public Alert.OnDialogCreated onDialogCreatedListener;

    /**
     * Replaces code unconditionally with the result of the AlertConfig's build.
     */
    public DialogBuilder setCodeFrom(AlertConfig alertConfig) {
        code = alertConfig.build();
        return this;
    }

    /**
     * Text that StringUtils.hasText rejects is ignored, so this can never clear an existing code.
     */
    public DialogBuilder setCode(String code) {
        if (StringUtils.hasText(code)) {
            this.code = code;
        }
        return this;
    }

    /**
     * With a null activity, ErrorDialog and NetworkErrorDialog skip their activity-only logging;
     * ErrorDialog also skips analytics and the connectivity hand-off.
     */
    public void showDefault() {
        createDialog().show((Activity) null);
    }

    public void show(Activity activity) {
        createDialog().show(activity);
    }

    public abstract Alert createDialog();
}
