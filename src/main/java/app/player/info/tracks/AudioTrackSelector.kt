/*
 * Fills two vertical lists in an audio options view, one of audio tracks from an AudioModel and
 * one of closed-caption labels from ClosedCaptionManager. bind creates TrackListViews, which sizes
 * and configures both lists, then attaches one adapter per list; the caption list gets an adapter
 * only when a media controller is given. Clicking a row changes the selection in the model or
 * manager, then rebinds every row with notifyDataSetChanged, so each checkmark follows the new
 * selection. release frees the audio model once per bind, guarded by the views field.
 */
package app.player.info.tracks

import android.support.v4.media.session.MediaControllerCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.ImmutableMap
import app.playback.policy.ClosedCaptionManager
import app.platform.client.connect.core.media.audio.AudioModel
import app.util.dictionary.ClientDictionary
import rx.Subscription

class AudioTrackSelector(val audioModel: AudioModel,
                         val audioTrackPresenter: AudioTrackPresenter,
                         val dictionary: ClientDictionary) {
    var views: TrackListViews? = null
    var subscription: Subscription? = null

    /**
     * views doubles as the bound flag: before bind, or on a second call, nothing is released.
     */
    fun release() {
        if (views == null) return
        audioModel.release()
        views = null
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
    }

    /** Fills the audio and caption lists of the overlay's audio options view. */
    fun bind(view: View, mediaController: MediaControllerCompat?) {
        val listViews = TrackListViews(view, audioModel)
        views = listViews
        listViews.trackList.adapter = AudioTrackAdapter(audioModel, audioTrackPresenter, dictionary)
        if (mediaController != null) {
            // Without a controller the caption list is left with no new adapter.
            listViews.ccList.adapter = CaptionTrackAdapter(ClosedCaptionManager, mediaController)
        }
    }

    /**
     * Both adapters inflate the same row layout, a title button plus a checkmark.
     */
    class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleButton: AnimatedButton = itemView.findViewById(R.id.track_title)
        val checkmark: ImageView = itemView.findViewById(R.id.checkmark_track)
    }

    class AudioTrackAdapter(val audioTrackModel: AudioModel,
                            val audioTrackPresenter: AudioTrackPresenter,
                            val dictionary: ClientDictionary) : RecyclerView.Adapter<TrackViewHolder>() {

        override fun getItemCount(): Int {
            // Row positions index audioTrackModel.tracks directly, so the list must not change
            // between count and bind without a notify.
            return audioTrackModel.tracks.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TrackViewHolder {
            return TrackViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.audio_track_view, viewGroup, false))
        }

        /**
         * Focus clears the checkmark's selected state, so the check only shows on the selected row
         * while it is unfocused.
         */
        override fun onBindViewHolder(trackViewHolder: TrackViewHolder, position: Int) {
            val trackItem = audioTrackModel.tracks[position]
            val trackDescription = audioTrackPresenter.getDisplayName(trackItem)
            trackViewHolder.titleButton.text = trackDescription
            trackViewHolder.titleButton.contentDescription = dictionary.getFormattedString(R.string.accessibility_audio_setting,
                    ImmutableMap.of("{OPTION}", trackDescription))
            // A row is selected when its track equals the model's selected track, checked on every
            // bind.
            val selected = trackItem == audioTrackModel.selectedTrack
            trackViewHolder.titleButton.isSelected = selected
            trackViewHolder.checkmark.isSelected = selected
            trackViewHolder.titleButton.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The model records the choice first; notifyDataSetChanged then
                            // rebinds every row, clearing the old checkmark and computing the new
                            // one from the model.
                            audioTrackModel.selectTrack(trackItem)
                            trackViewHolder.checkmark.isSelected = true
                            notifyDataSetChanged()
                        }
                    })
            trackViewHolder.titleButton.setOnFocusChangeListener(
                    object : View.OnFocusChangeListener {
                        override fun onFocusChange(v: View, hasFocus: Boolean) {
                            // Recomputed from the model on each focus change, so a row that lost
                            // selection while focused does not regain the check.
                            trackViewHolder.checkmark.isSelected = !hasFocus && trackItem == audioTrackModel.selectedTrack
                        }
                    })
        }
    }

    /**
     * Treats the first label as "off" and maps every click to turning captions on or off.
     */
    class CaptionTrackAdapter(val ccManager: ClosedCaptionManager, val mediaController: MediaControllerCompat) : RecyclerView.Adapter<TrackViewHolder>() {

        override fun getItemCount(): Int {
            return ccManager.optionLabels.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TrackViewHolder {
            return TrackViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.audio_track_view, viewGroup, false))
        }

        override fun onBindViewHolder(trackViewHolder: TrackViewHolder, position: Int) {
            val trackTypeDescriptions = ccManager.optionLabels
            // Position 0 is the off label; an empty label list yields zero rows, so this index is
            // never read.
            val off = trackTypeDescriptions[0]
            val trackDescription = trackTypeDescriptions[position]
            trackViewHolder.titleButton.text = trackDescription
            // Selection compares the row label with the manager's current label.
            val selected = trackDescription == ccManager.currentLabel
            trackViewHolder.titleButton.isSelected = selected
            trackViewHolder.checkmark.isSelected = selected
            trackViewHolder.titleButton.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val option: String?
                            if (trackDescription == off) {
                                option = null
                            } else {
                                option = trackDescription
                            }

                            // Only on or off reaches the manager: the off row gives
                            // setEnabled(false), any other row setEnabled(true).
                            ccManager.setEnabled(option != null)
                            notifyDataSetChanged()
                        }
                    })
            trackViewHolder.titleButton.setOnFocusChangeListener(
                    object : View.OnFocusChangeListener {
                        override fun onFocusChange(v: View, hasFocus: Boolean) {
                            trackViewHolder.checkmark.isSelected = !hasFocus && trackDescription == ccManager.currentLabel
                        }
                    })
        }
    }

    /**
     * Applies vertical layout managers to both lists and caps the track list's height when there
     * are many tracks.
     */
    class TrackListViews(v: View, model: AudioModel) {
        val trackList: RecyclerView = v.findViewById(R.id.track_list)
        val ccList: RecyclerView = v.findViewById(R.id.cc_list)

        init {
            trackList.layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)
            // Keeps focus on the same row when notifyDataSetChanged relayouts the list after a
            // click.
            trackList.setPreserveFocusAfterLayout(true)
            val trackListParams = trackList.layoutParams
            // Five or more tracks get a fixed 300 px height so the list scrolls; for example 5
            // tracks give 300 px, while 4 wrap their content.
            if (model.tracks.size > 4) {
                trackListParams.height = trackListFixedHeightPx
            } else {
                trackListParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
            }
            trackList.layoutParams = trackListParams
            ccList.layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)
            ccList.setPreserveFocusAfterLayout(true)
        }
    }

    companion object {
        /**
         * Raw pixels, applied without density scaling.
         */
        private val trackListFixedHeightPx = 300
    }
}
