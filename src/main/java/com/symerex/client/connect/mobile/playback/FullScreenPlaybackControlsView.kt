/*
 * Only picks the layout the base class inflates. layoutResId is a getter without a backing field,
 * so it already returns the full-screen layout while construction is still running.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.util.AttributeSet
import com.amarillo.tv.platform.R

/** The controls of the full-screen player. */
class FullScreenPlaybackControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : MobilePlaybackControlsView(context, attrs) {
    override val layoutResId: Int get() = R.layout.view_full_screen_playback_controls

    init {
        inflateControls()
    }
}
