/*
 * Reads the auth store's current credentials. When there are none, it starts LoginActivity by
 * class name and, off the main thread, blocks on the first of two events: credentials appearing in
 * the store, or LoginActivity being destroyed while finishing. The lifecycle watcher is registered
 * only for the blocking case and is always removed afterwards.
 */
@file:JvmName("LoginActivityCredentialsPrompterKt")

package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import rx.Observable
import rx.subjects.PublishSubject

/**
 * Asks the user for credentials on the sign-in screen (LoginActivity): returns those of the
 * signed-in account at once; otherwise opens the sign-in screen and, called off the main thread,
 * waits until the user has signed in (their credentials) or has left the sign-in screen (null).
 * On the main thread, which must not wait, it returns null after opening the screen.
 */
fun promptForUserCredentials(context: Context, activity: Activity): AuthenticationInfo? {
    val info = AppManager.getAppComponent().authController().authStore.authenticationInfo
    info.value?.let { return it }
    val closed = PublishSubject.create<AuthenticationInfo?>()
    val app = context.applicationContext as Application
    val watcher = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(a: Activity) {
            // isFinishing leaves out a rotation's destroy. The store's value at that moment may
            // still be null, which the caller receives as no credentials.
            if (a.javaClass.name == LOGIN_ACTIVITY && a.isFinishing) {
                closed.onNext(info.value)
            }
        }
        override fun onActivityCreated(a: Activity, state: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
    }
    val onMain = Looper.myLooper() == Looper.getMainLooper()
    if (!onMain) {
        // Registered before the screen is started, so its finish cannot happen unseen.
        app.registerActivityLifecycleCallbacks(watcher)
    }
    // When called from LoginActivity itself, no second one is opened; the wait then ends when that
    // screen finishes or the user signs in.
    if (activity.javaClass.name != LOGIN_ACTIVITY) {
        activity.runOnUiThread {
            activity.startActivity(Intent().setComponent(ComponentName(context.packageName, LOGIN_ACTIVITY)))
        }
    }
    if (onMain) {
        return null
    }
    return try {
        Observable.merge(info.filter { it != null }, closed).toBlocking().first()
    } finally {
        app.unregisterActivityLifecycleCallbacks(watcher)
    }
}

private const val LOGIN_ACTIVITY = "com.symerex.client.connect.mobile.login.LoginActivity"
