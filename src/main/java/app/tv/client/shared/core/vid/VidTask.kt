/*
 * Listens before it navigates, so a choice made on the selection screen is not missed; the
 * listening ends after the first true selection.
 */
package app.tv.client.shared.core.vid

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.client.tv.shared.core.app.navigation.AppNavigator
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.deeplink.DeepLinks
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.vid.VidManager

/**
 * Startup step: with provider selection on and no provider chosen yet, opens the provider
 * selection screen and waits until one is chosen.
 */
class VidTask(val activity: Activity, private val broadcastManager: LocalBroadcastManager,
              private val navigator: AppNavigator, private val vidManager: VidManager) : BaseStartupTask(activity) {
    /**
     * True when the feature flag is off or a provider is already chosen.
     */
    override fun isCompleted(): Boolean = !FeatureFlags.isVidSelectionEnabled() || vidManager.isVidSelected()

    override fun execute() {
        // filter plus first waits for the first true value and then unsubscribes.
        vidManager.vidSelections.filter { it }.first().subscribe {
            taskComplete()
            // The provider selection screen closes on this.
            broadcastManager.sendBroadcast(Intent(DOWNLOAD_TASK_COMPLETED))
        }
        // Builds base URL + selection path + "?isDeepLink=false" and passes a fresh Intent with
        // request code 2; an ActivityProvider navigator fills that intent and starts it on the UI
        // thread.
        navigator.navigate(DeepLinks.getBaseUrl() + activity.getString(R.string.path_vid_selection) + "?isDeepLink=false",
                null, 2, Intent())
    }

    companion object {
        const val DOWNLOAD_TASK_COMPLETED = "action-download-task-completed"
    }
}
