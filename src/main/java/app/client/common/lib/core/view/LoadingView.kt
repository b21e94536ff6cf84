/*
 * Declares the calls a screen provides so that shared code can show or hide its spinner or its
 * blocking wait, and show a dialog.
 */
package app.client.common.lib.core.view

import androidx.fragment.app.DialogFragment

/** A screen that shows loading states (a spinner, or a full-screen wait that blocks input) and dialogs. */
interface LoadingView {
    fun showLoading()

    fun hideLoading()

    fun showFullscreenLoading()

    fun hideFullscreenLoading()

    fun showDialog(dialogFragment: DialogFragment)
}
