/*
 * Forwards each lifecycle call to the extensions in registration order. The copy-on-write list
 * iterates a snapshot, so changes made during a pass are not seen by it. An exception from one
 * extension skips the rest.
 */
package com.symerex.client.connect.core.extensions

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app extensions registered at app start (also called ExtensionStore).
 */
object AppExtensionRegistry {
    @JvmField
    val extensions: MutableList<AppExtension> = CopyOnWriteArrayList()

    @JvmStatic
    fun notifyOnCreate(context: Context) = extensions.forEach { it.onCreate(context) }

    @JvmStatic
    fun notifyOnStart(context: Context) = extensions.forEach { it.onStart(context) }

    @JvmStatic
    fun notifyOnStop(context: Context) = extensions.forEach { it.onStop(context) }

    @JvmStatic
    fun notifyOnDestroy(context: Context) = extensions.forEach { it.onDestroy(context) }
}
