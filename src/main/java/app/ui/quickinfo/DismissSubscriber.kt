/*
 * Dismisses the dialog when the timer emits, only while it is still added, allowing state loss.
 */
package app.ui.quickinfo

import androidx.fragment.app.DialogFragment
import rx.functions.Action1

/** The quick info timer fired: the dialog closes itself. */
class DismissSubscriber(private val dialog: DialogFragment) : Action1<Long> {
    override fun call(ignored: Long?) {
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
