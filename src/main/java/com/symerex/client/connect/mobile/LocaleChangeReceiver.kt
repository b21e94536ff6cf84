/*
 * Clears the client dictionary by setting its entries to null, then resets the startup sequence
 * held by the app lifecycle.
 */
package com.symerex.client.connect.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.symerex.client.connect.core.AppManager

/**
 * A change of the device language drops the backend's strings, which are per language, and makes
 * the next foreground run the startup again to fetch them.
 */
class LocaleChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppManager.getAppComponent().clientDictionary().setEntries(null)
        AppManager.appLifecycle.startupSequence.reset()
    }
}
