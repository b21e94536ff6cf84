/*
 * Keeps a track list and the selected track in step with the session. They are seeded from the
 * player in init, updated by a session listener and changed by selectTrack. The listener stays
 * registered until release().
 */
package app.platform.client.connect.core.media.audio

import android.support.v4.media.session.MediaControllerCompat
import app.player.timeshift.PlaybackSession

/** The audio tracks of the playing session, as the player's audio button offers them. */
class AudioModel(var controller: MediaControllerCompat?, val session: PlaybackSession?) {
    var tracks: List<Any> = emptyList()

    val listener: PlaybackSession.PlaybackListener = object : PlaybackSession.PlaybackListener {
        override fun onTracksChanged(list: MutableList<playerkit.tracks.Track>?, selected: playerkit.tracks.Track?) {
            tracks = list?.toList() ?: emptyList()
            selectedTrack = selected
        }
    }

    /** The track playing now, as the track list marks it. */
    var selectedTrack: Any? = null

    /**
     * This init block comes after every property because initializers run in declaration order; a
     * later selectedTrack = null would undo the seeding.
     */
    init {
        session?.listeners?.add(listener)
        // The tracks the playing stream reported before this model was made.
        session?.player?.playerInstance?.let {
            tracks = it.audioTracks.toList()
            selectedTrack = it.selectedAudioTrack
        }
    }

    /** Plays the track chosen in the audio list. */
    fun selectTrack(track: Any) {
        // The choice is recorded at once, before the player reports the change; an object that is
        // not a Track is only recorded.
        selectedTrack = track
        (track as? playerkit.tracks.Track)?.let { session?.player?.playerInstance?.selectAudioTrack(it) }
    }

    /** Stops following the session's tracks. */
    fun release() {
        session?.listeners?.remove(listener)
    }
}
