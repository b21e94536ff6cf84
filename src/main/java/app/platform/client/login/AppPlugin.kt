/*
 * Names a sign-in plug-in; an implementation supplies only its name.
 */
package app.platform.client.login

/** A plug-in of the sign-in flow. */
interface AppPlugin {
    val name: String
}
