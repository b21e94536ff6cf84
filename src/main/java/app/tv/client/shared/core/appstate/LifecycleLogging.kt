/*
 * One shared tag, so that all lifecycle log lines can be filtered together.
 */
package app.tv.client.shared.core.appstate

/** Log tag of the app lifecycle. */
object LifecycleLogging {
    const val TAG = "AppLifecycle"
}
