package com.symerex.client.connect.core

import android.os.Build

/** App-wide constant facts. */
object Constants {
    @JvmField
    val DEVICE_NAME: String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
