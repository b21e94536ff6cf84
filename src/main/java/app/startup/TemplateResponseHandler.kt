/*
 * Each JSON template that is emitted goes to the task's URL manager under the media type fixed at
 * construction, and the handler keeps no state of its own.
 */
package app.startup

import com.google.gson.JsonObject
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import rx.functions.Action1

/** Keeps a fetched URL template in the task's URL manager. */
class TemplateResponseHandler(private val task: StartupSequenceTask, private val sessionId: String?,
                              private val type: SupportedMediaType) : Action1<JsonObject> {
    override fun call(template: JsonObject) {
        task.urlManager.setTemplate(type, template)
    }
}
