/*
 * Names tracks for display and orders languages so the preferred one comes first.
 */
package com.symerex.client.connect.core.media.audio

import app.util.dictionary.ClientDictionary

/** Names the audio tracks in the player's audio menu, in the preferred language first. */
class AudioTrackPresenter(val preferences: AudioPreferences, val strings: ClientDictionary) {
    /** The name a track shows in the list: its label. */
    fun getDisplayName(track: Any): String = (track as? playerkit.tracks.Track)?.label ?: track.toString()

    /**
     * sortedBy is stable, so the other languages keep their order, e.g. [en, fr, de] with fr
     * preferred gives [fr, en, de].
     */
    fun order(languages: List<String>): List<String> =
            languages.sortedBy { if (it == preferences.preferredLanguage) 0 else 1 }
}
