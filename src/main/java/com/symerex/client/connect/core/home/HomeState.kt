/*
 * A process-wide holder whose context stays null until something assigns it.
 */
package com.symerex.client.connect.core.home

import android.content.Context

/** The context that the in-home state checks run in. */
object HomeState {
    @JvmStatic
    var context: Context? = null
}
