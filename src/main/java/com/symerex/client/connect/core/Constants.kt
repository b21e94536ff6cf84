/*
 * Holds the device name and the presenter setup that the TV row lists share.
 */
package com.symerex.client.connect.core

import android.os.Build
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DividerPresenter
import androidx.leanback.widget.DividerRow

/** App-wide constant facts. */
object Constants {
    @JvmField
    val DEVICE_NAME: String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /** Adds the presenters of the row kinds every TV row list may hold (divider rows). */
    @JvmStatic
    fun registerPresenters(selector: ClassPresenterSelector) {
        selector.addClassPresenter(DividerRow::class.java, DividerPresenter())
    }
}
