/*
 * Holds the preference key under which the REST base URL is stored.
 */
package com.symerex.client.connect.core

/** The preference keys that point the app at its backend. */
object HostConfig {
    const val REST_BASE_URL_KEY = "rest_base_url"
}
