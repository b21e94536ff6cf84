/*
 * shouldShow returns true on a TV device, whatever activity is passed.
 */
package com.symerex.client.connect.core

import android.app.Activity

/** Tells a phone screen opened on a TV device that it must not show there. */
class DeviceReveal {
    fun shouldShow(activity: Activity): Boolean = AppManager.isTvDevice()
}
