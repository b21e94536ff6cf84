/*
 * Reads build facts once from the build.properties asset into an unchangeable map of strings and
 * exposes the build user.
 */
package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager
import java.util.Properties

/**
 * Facts about this build, from assets/build.properties (build_user, git_sha).
 */
object BuildKonfig {
    @JvmStatic
    val properties: Map<String, String> by lazy {
        val props = Properties()
        try {
            AppManager.appContext.assets.open("build.properties").use { props.load(it) }
        } catch (e: java.io.IOException) {
        }
        props.stringPropertyNames().associateWith { props.getProperty(it) }
    }

    @JvmStatic
    fun getBuildUser(): String = properties["build_user"] ?: ""
}
