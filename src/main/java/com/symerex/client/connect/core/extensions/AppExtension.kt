/*
 * The callbacks that AppExtensionRegistry forwards to every registered extension, each passed the
 * context the registry was given.
 */
package com.symerex.client.connect.core.extensions

import android.content.Context

/**
 * A part of the app named in the manifest's meta-data, created at app start and told of the app's
 * creation, start, stop and end.
 */
interface AppExtension {
    fun onCreate(context: Context)
    fun onStart(context: Context)
    fun onStop(context: Context)
    fun onDestroy(context: Context)
}
