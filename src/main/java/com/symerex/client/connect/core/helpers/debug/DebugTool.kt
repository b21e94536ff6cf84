/*
 * Installs process-wide StrictMode policies that only log violations and never stop the app.
 */
package com.symerex.client.connect.core.helpers.debug

import android.app.Application
import android.os.StrictMode

/**
 * Developer aid for phones: reports disk and network work on the main thread and leaked
 * resources in the log.
 */
class DebugTool {
    fun install(application: Application) {
        // detectAll turns on every thread check the running platform version supports.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        // The VM policy watches only for closable objects that are never closed.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build())
    }
}
