/*
 * One call opens a screen by URL; the implementation decides how the extras, request code and
 * intent apply.
 */
package app.client.tv.shared.core.app.navigation

import android.content.Intent
import android.os.Bundle

/**
 * Opens the app's screens by their deep-link URL.
 */
interface AppNavigator {
    fun navigate(url: String, extras: Bundle?, requestCode: Int, intent: Intent)
}
