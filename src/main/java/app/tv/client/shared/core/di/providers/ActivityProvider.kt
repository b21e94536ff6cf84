/*
 * Fills the caller's intent in place: the action, data and package are overwritten, extras are
 * added only when given, and the start runs on the UI thread.
 */
package app.tv.client.shared.core.di.providers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.client.tv.shared.core.app.navigation.AppNavigator

/**
 * Navigates from the given activity: the URL becomes the data of a VIEW intent for this app.
 */
class ActivityProvider(val activity: Activity) : AppNavigator {
    override fun navigate(url: String, extras: Bundle?, requestCode: Int, intent: Intent) {
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // Limits resolution to this app, so only its own activities can answer the URL.
        intent.setPackage(activity.packageName)
        if (extras != null) {
            intent.putExtras(extras)
        }
        // runOnUiThread runs the start at once when already on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread { activity.startActivityForResult(intent, requestCode) }
    }
}
