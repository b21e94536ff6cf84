/*
 * Finds, shows and closes one dialog per fragment manager, keyed by a fixed tag: showing first
 * closes any earlier one, and lookups by that tag decide whether it is showing.
 */
package app.client.connect.platform.tv.channel.quick;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The quick channel info dialog in a fragment manager, under {@link #TAG_INFO}. */
public final class QuickChannelHelper {
    public static final String TAG_INFO = "QuickChannelInfoDialog";

    private QuickChannelHelper() {
    }

    public static boolean isInfoShowing(FragmentManager fragmentManager) {
        Fragment info = fragmentManager.findFragmentByTag(TAG_INFO);
        // A fragment found by tag but not added, whether pending or already removed, counts as not
        // showing.
        return info != null && info.isAdded();
    }

    /** Shows the quick channel info of the channel (it closes itself after 5 s). */
    public static void showInfo(FragmentManager fragmentManager, app.channel.model.Channel channel) {
        // Closes any earlier dialog so two never share the tag.
        dismissInfo(fragmentManager);
        app.ui.quickinfo.QuickChannelInfoDialog info = new app.ui.quickinfo.QuickChannelInfoDialog();
        android.os.Bundle args = new android.os.Bundle();
        // String.valueOf turns the number into text, e.g. 42 becomes "42".
        args.putString(app.ui.quickinfo.BaseQuickInfoDialog.ARG_NUMBER, String.valueOf(channel.number));
        args.putString(app.ui.quickinfo.BaseQuickInfoDialog.ARG_NAME, channel.name);
        info.setArguments(args);
        info.show(fragmentManager, TAG_INFO);
    }

    public static void dismissInfo(FragmentManager fragmentManager) {
        Fragment info = fragmentManager.findFragmentByTag(TAG_INFO);
        // The instanceof test also rejects a null lookup; allowing state loss lets the dialog
        // close even after the activity has saved its state.
        if (info instanceof DialogFragment) {
            ((DialogFragment) info).dismissAllowingStateLoss();
        }
    }
}
