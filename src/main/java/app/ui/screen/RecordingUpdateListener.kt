/*
 * Listens for any change to the recordings, ignores its payload, and sends the shown screen a
 * plain UI refresh.
 */
package app.ui.screen

import app.content.util.BaseActivity
import rx.functions.Action1

/** A change of the recordings refreshes the shown screen. */
class RecordingUpdateListener(private val activity: NavigationActivity) : Action1<Any?> {
    override fun call(change: Any?) {
        activity.refreshUI(BaseActivity.ACTION_REFRESH_UI)
    }
}
