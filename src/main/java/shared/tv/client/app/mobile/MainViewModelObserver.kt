/*
 * Observes the profile name and refreshes the main screen only when the name really changes after
 * the first value.
 */
package shared.tv.client.app.mobile

import androidx.lifecycle.Observer
import app.content.util.BaseActivity
import com.symerex.client.connect.mobile.MainActivity

/** A change of the active profile refreshes the main screen's tabs. */
class MainViewModelObserver(private val activity: MainActivity) : Observer<String?> {
    private var last: String? = null
    private var seen = false

    override fun onChanged(profileName: String?) {
        // The first value, such as the current one LiveData delivers on observe, only sets last;
        // later, null to a name refreshes, the same name again does not.
        if (seen && profileName != last) {
            activity.refreshUI(BaseActivity.ACTION_REFRESH_UI)
        }
        seen = true
        last = profileName
    }
}
