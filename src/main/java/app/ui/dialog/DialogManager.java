/*
 * A static helper that dismisses every DialogFragment in the current activity's support fragment
 * manager and leaves other fragments alone.
 */
package app.ui.dialog;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symerex.client.connect.core.AppManager;

/** Closes the dialogs the current screen shows, before another error is shown over them. */
public final class DialogManager {
    private DialogManager() {
    }

    public static void dismissAll() {
        Activity activity = AppManager.getCurrentActivity();
        // Returns early when the current activity is not a FragmentActivity or its fragment state
        // is already saved, so no dismiss is started after saving.
        if (!(activity instanceof FragmentActivity) || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Only fragments added to the activity's own manager are visited. Dialogs shown through a
        // child fragment manager are not in this list.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
