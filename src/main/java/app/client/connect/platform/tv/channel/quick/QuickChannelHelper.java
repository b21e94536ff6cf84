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
        return info != null && info.isAdded();
    }

    public static void dismissInfo(FragmentManager fragmentManager) {
        Fragment info = fragmentManager.findFragmentByTag(TAG_INFO);
        if (info instanceof DialogFragment) {
            ((DialogFragment) info).dismissAllowingStateLoss();
        }
    }
}
