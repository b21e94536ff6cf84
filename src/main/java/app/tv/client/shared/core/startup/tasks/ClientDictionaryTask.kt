/*
 * Fetches the dictionary asynchronously. The step ends only when the fetch succeeds, and a fetch
 * error fails it through taskError.
 */
package app.tv.client.shared.core.startup.tasks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.util.dictionary.ClientDictionary

/** Startup step: loads the backend's dictionary of UI strings and tells the screens. */
class ClientDictionaryTask(private val dictionary: ClientDictionary, private val broadcastManager: LocalBroadcastManager,
                           context: Context) : BaseStartupTask(context) {
    override fun execute() {
        dictionary.loader.fetch()
                .subscribe({
                    // Sent before taskComplete, so the broadcast is queued before the next step
                    // starts.
                    broadcastManager.sendBroadcast(Intent(ACTION_DICTIONARY_UPDATED))
                    taskComplete()
                }, { taskError(it) })
    }

    companion object {
        const val ACTION_DICTIONARY_UPDATED = "com.symerex.mobiconnect.DICTIONARY_UPDATED"
    }
}
