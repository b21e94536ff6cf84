/*
 * Turns each supported media type into an observable template fetch by the startup sequence task,
 * for use as an Rx function. The session id is read afresh on every call, and the package name
 * comes from the task's context.
 */
import app.startup.StartupSequenceTask
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.CoreAPI
import rx.Observable
import rx.functions.Func1

/**
 * Fetches the URL template of one media type for the session task: kind 1 the stream templates,
 * kind 0 the thumbnail-list templates.
 */
class TemplateFetcher(private val kind: Int, private val task: StartupSequenceTask, private val api: CoreAPI,
                      private val deviceType: String, private val version: String, private val build: String,
                      private val model: String, private val osVersion: String, private val os: String) :
        Func1<SupportedMediaType, Observable<Any>> {
    /**
     * Any kind other than 0, not only 1, asks with the device type. The task's result is converted
     * to an observable of Any.
     */
    override fun call(type: SupportedMediaType): Observable<Any> =
            task.fetchTemplate(com.symerex.client.connect.core.AppManager.getSessionId(), api, type, if (kind == 0) "thumbnail_list" else deviceType,
                    null, null, os, osVersion, task.context.packageName).toObservable<Any>()
}
