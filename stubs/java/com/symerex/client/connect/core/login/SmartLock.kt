// Stand-in for Google Smart Lock for Passwords (Play services Credentials API): keeps the
// auto sign-in switch and the saved account name on the device; no Google service is reached.
@file:JvmName("SmartLock")

package com.symerex.client.connect.core.login

import android.app.Activity
import android.content.Context
import rx.Single

/**
 * The device's Smart Lock store: whether the app may sign in by itself with a saved credential,
 * and the account name last saved.
 */
class SmartLockStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("smart_lock", Context.MODE_PRIVATE)

    val isAutoSignInEnabled: Boolean get() = prefs.getBoolean("auto_sign_in", true)

    val savedAccountName: String? get() = prefs.getString("account_name", null)

    /** Saves the account name of a successful sign-in and allows auto sign-in again. */
    fun saveCredential(accountName: String): Single<Boolean> = Single.fromCallable {
        prefs.edit().putString("account_name", accountName).putBoolean("auto_sign_in", true).commit()
    }

    /** Stops the next start from signing in by itself (done on sign-out); emits true when stored. */
    fun disableAutoSignIn(): Single<Boolean> = Single.fromCallable {
        prefs.edit().putBoolean("auto_sign_in", false).commit()
    }
}

/** The Smart Lock store for the activity's app. */
fun getSmartLockStore(activity: Activity): SmartLockStore = SmartLockStore(activity)
