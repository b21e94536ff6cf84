/*
 * Dictionary-loaded action that refreshes the session controller's activity, skipped when that
 * activity is not a BaseActivity or is already finishing; the loaded value is ignored.
 */
package shared.tv.client.app.mobile.session

import app.content.util.BaseActivity
import rx.functions.Action1

/** Once the dictionary is loaded, the session's screen shows its latest strings. */
class SessionCallback(private val controller: SessionController) : Action1<Any?> {
    override fun call(loaded: Any?) {
        val activity = controller.activity
        if (activity is BaseActivity && !activity.isFinishing) {
            activity.refreshUI(BaseActivity.ACTION_REFRESH_UI)
        }
    }
}
