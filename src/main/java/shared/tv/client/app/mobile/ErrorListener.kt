/*
 * When the user dismisses a network or data error dialog, reloads each page fragment the main
 * screen's pager holds; other error types do nothing.
 */
package shared.tv.client.app.mobile

import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.MainActivity
import e.a.a.a.b.dialog.alert.ErrorDialog

/** After the user closes a network or data error on the main screen, the tabs reload. */
class ErrorListener(private val activity: MainActivity) : ErrorDialog.ErrorDismissListener {
    override fun onUserDismissedError(errorType: ErrorType) {
        if (errorType == ErrorType.NETWORK_ERROR || errorType == ErrorType.DATA_ERROR) {
            // Only fragments still attached get refreshData; a missing adapter skips the reload.
            activity.pagerAdapter?.getFragments()?.forEach { if (it.isAdded) it.refreshData() }
        }
    }
}
