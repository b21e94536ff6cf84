/*
 * Forwards the vending manager's purchase-change callback as an in-process local broadcast.
 */
package com.symerex.client.connect.core

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.vending.VendingManager

/** Tells the app's screens, by a local broadcast, that the purchases changed. */
class VendingDelegate(val context: Context) : VendingManager.Delegate {
    override fun onPurchasesChanged() {
        // Only receivers registered with LocalBroadcastManager for SUBSCRIPTION_CHANGED get this
        // broadcast, and the intent carries no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(SUBSCRIPTION_CHANGED))
    }

    companion object {
        const val SUBSCRIPTION_CHANGED = "com.symerex.vending.SUBSCRIPTION_CHANGED"
    }
}
