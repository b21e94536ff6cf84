/*
 * Two LiveData holders that start unset, so an observer is first called only once a value is set
 * or posted.
 */
package app.platform.client.connect.mobile.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The phone player's state kept across recreation: the seek thumbnails and trick-play streams of the item. */
class PlaybackViewModel : ViewModel() {
    val thumbnails = MutableLiveData<List<String>>()
    val trickPlayStreams = MutableLiveData<Map<String, String>>()
}
