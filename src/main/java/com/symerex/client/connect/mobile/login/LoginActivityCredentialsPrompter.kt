@file:JvmName("LoginActivityCredentialsPrompterKt")

package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager

/**
 * The sign-in credentials: those of the signed-in account, or null after opening the sign-in screen.
 */
fun promptForUserCredentials(context: Context, activity: Activity): AuthenticationInfo? {
    val current = AppManager.getAppComponent().authController().authStore.authenticationInfo.value
    if (current == null) {
        activity.startActivity(Intent().setComponent(ComponentName(context.packageName, LOGIN_ACTIVITY)))
    }
    return current
}

private const val LOGIN_ACTIVITY = "com.symerex.client.connect.mobile.login.LoginActivity"
