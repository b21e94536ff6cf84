/*
 * Static entry point for offline downloads that only shows a short toast saying downloads are
 * unavailable. It keeps no state and starts nothing.
 */
package app.shared.client.lib.mobile.playback;

import android.app.Activity;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.ToastHelper;

/** Downloads for offline viewing; this build has no download service, so it says so. */
public final class DownloadHelper {
    private DownloadHelper() {
    }

    public static void download(Activity activity, ContentData content) {
        // A null activity or null content makes the call return with no toast.
        if (activity != null && content != null) {
            ToastHelper.show(activity, activity.getString(R.string.download_not_available), ToastHelper.Duration.SHORT);
        }
    }
}
