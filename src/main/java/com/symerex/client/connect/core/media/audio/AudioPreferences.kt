/*
 * The default is read from the locale once, when the instance is created.
 */
package com.symerex.client.connect.core.media.audio

/** The user's preferred audio language (the device's language until chosen). */
class AudioPreferences {
    var preferredLanguage: String = java.util.Locale.getDefault().language
}
