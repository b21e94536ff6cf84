/*
 * Full-screen dialog base. Its dismiss first looks for the activity that owns the dialog, and
 * skips dismissing while that activity is finishing or destroyed.
 */
package app.logo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.amarillo.tv.platform.R;

import app.util.ChannelBlackoutUtils;

public class BaseDialog extends AppDialog {

    /**
     * Every subclass gets the FullScreenDialog style.
     */
    public BaseDialog(Context context) {
        super(context, R.style.FullScreenDialog);
    }

    @Override
    public void dismiss() {
        String logTag = ChannelBlackoutUtils.logTag;
        Context context = getContext();
        // The owner activity is tried first. Failing that, the context is checked for an Activity,
        // and then the base context one ContextWrapper level down.
        Activity activity = getOwnerActivity();
        if (activity == null) {
            if (getContext() instanceof Activity) {
                activity = (Activity) context;
            } else if (getContext() instanceof ContextWrapper) {
                Context wrapperContext = ((ContextWrapper) context).getBaseContext();
                if (wrapperContext instanceof Activity) {
                    activity = (Activity) wrapperContext;
                }
            }
        }

        if (activity != null) {
            // Dismisses unless the activity is finishing or destroyed; with no activity
            // found it always dismisses.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }

        getContext();
    }

    public String getTag() {
        throw null;
    }

}
