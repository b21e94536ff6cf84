/*
 * Looks up the overlay's spinner, close button and options list once, from the inflated layout;
 * OptionsLoadedAction later hides the spinner and shows the list through these fields.
 */
package app.ui.options.overlay

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.amarillo.tv.platform.R

/** The views of the playback options overlay (assets_options_overlay): spinner, close button, options list. */
class PlaybackOptionsOverlayViews(layout: View) {
    @JvmField val mSpinner: ProgressBar = layout.findViewById(R.id.playback_options_spinner)
    @JvmField val closeButton: View = layout.findViewById(R.id.playback_options_close)
    @JvmField val mOptionsContainer: RecyclerView = layout.findViewById(R.id.playback_options_list)
}
