/*
 * Inflates the inline layout and then looks up the equalizer, which exists only after inflation.
 * Stopping hides the equalizer and also stops its animation when one has been set; otherwise it
 * only hides the view.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import com.amarillo.tv.platform.R

/** The controls of the inline (portrait) player, with the equalizer that shows while it plays. */
class InlinePlaybackControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : MobilePlaybackControlsView(context, attrs) {
    override val layoutResId: Int get() = R.layout.view_inline_playback_controls

    lateinit var equalizerView: View
    var equalizerAnimation: AnimationDrawable? = null

    init {
        inflateControls()
        equalizerView = findViewById(R.id.playback_equalizer)
    }

    fun stopEqualizerAnimation() {
        equalizerAnimation?.stop()
        equalizerView.visibility = View.GONE
    }
}
