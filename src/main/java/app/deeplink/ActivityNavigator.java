/*
 * The public entry points funnel into navigateWithIntent, which builds an in-app VIEW intent, and
 * the private startActivity, which picks a plain or for-result start and turns
 * ActivityNotFoundException into false. A false result becomes the deep-link error dialog; a null
 * activity or empty url only logs a warning and opens nothing.
 */
package app.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;

import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import e.a.a.a.b.dialog.alert.ErrorDialog;

/**
 * Opens the app's screens by their deep-link url (an ACTION_VIEW intent limited to this app) and
 * other activities; a link no screen handles shows the deep-link error dialog.
 */
public final class ActivityNavigator {
    public static final String TAG = "ActivityNavigator";

    private ActivityNavigator() {
    }

    /**
     * Opens the in-app url, with the extras of the given intent.
     *
     * @param options     activity options, may be null
     * @param requestCode above 0 starts the screen for a result
     */
    public static void navigateWithIntent(Activity activity, String url, Bundle options, int requestCode, Intent intent) {
        if (activity == null || StringUtils.isEmpty(url)) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Nothing to open: url='{}' activity={}", url, activity);
            return;
        }
        // The given intent is copied, so its extras come along while the caller's intent is left
        // unchanged.
        Intent view = intent != null ? new Intent(intent) : new Intent();
        view.setAction(Intent.ACTION_VIEW);
        view.setData(Uri.parse(url));
        // Setting the package limits matching to this app's activities, so a url no screen here
        // handles fails instead of opening another app.
        view.setPackage(activity.getPackageName());
        if (!startActivity(activity, view, requestCode, options)) {
            new ErrorDialog.ErrorDialogBuilder(ErrorType.DEEPLINK_ERROR).show(activity);
        }
    }

    /** Opens the in-app url with the hint intent's extras plus the given extras. */
    public static void navigateWithExtras(Activity activity, String url, Bundle options, int requestCode, Intent hintIntent, Bundle extras) {
        // The hint intent is copied and the extras added on top, so an extra with the same key as
        // one in the hint replaces it.
        Intent intent = hintIntent != null ? new Intent(hintIntent) : new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        navigateWithIntent(activity, url, options, requestCode, intent);
    }

    /** Opens a deep link of this app. */
    public static void openDeepLink(Activity activity, String uri) {
        // Request code 0 starts without a result, with no options and no extras.
        navigateWithIntent(activity, uri, null, 0, null);
    }

    /** Starts the intent, for a result when requestCode is above 0; false when nothing handles it. */
    public static boolean startActivity(Activity activity, Intent intent, int requestCode) {
        return startActivity(activity, intent, requestCode, null);
    }

    private static boolean startActivity(Activity activity, Intent intent, int requestCode, Bundle options) {
        try {
            // Only a positive code asks for a result, so 0 and negative codes both start plainly.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode, options);
            } else {
                activity.startActivity(intent, options);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "No activity for {}", intent);
            return false;
        }
    }
}
