/*
 * Configures a generic error dialog with fixed server-unavailable title and message texts, the
 * literal analytics category "NONE", and the throwable that caused it.
 */
package app.error

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.alert.ErrorType
import e.a.a.a.b.dialog.alert.ErrorDialog

/**
 * Error dialog builder for an unavailable server (GENERIC_ERROR type).
 */
class ServerUnavailableError(throwable: Throwable) : ErrorDialog.ErrorDialogBuilder(ErrorType.GENERIC_ERROR) {

    init {
        titleResId = R.string.server_not_available_title
        messageResId = R.string.server_not_available_message

        analyticsCategory = "NONE"

        // The dialog is marked not cancelable.
        setCancelable(false)
        this.throwable = throwable
    }
}
