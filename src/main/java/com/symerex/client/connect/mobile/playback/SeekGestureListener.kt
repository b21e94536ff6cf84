/*
 * Claims every touch so a GestureDetector keeps reporting the gesture. The static seek makes one
 * fixed step in the tapped direction, or shows the not-allowed toast, then shows the seek-only
 * controls.
 */
package com.symerex.client.connect.mobile.playback

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Tap-to-seek on the left (rewind) and right (fast forward) areas of the full-screen player: a tap
 * seeks 10 s when the content allows it, else the not-allowed toast shows.
 */
class SeekGestureListener(val fragment: MobilePlaybackFragment) : GestureDetector.SimpleOnGestureListener() {
    /**
     * A GestureDetector reports taps only after onDown returns true.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    companion object {
        /**
         * Also used by the control bar's rewind and forward buttons.
         */
        const val SEEK_STEP_MS = 10_000L

        @JvmStatic
        fun seek(fragment: MobilePlaybackFragment, isRewind: Boolean) {
            // No presenter means no seek and no toast.
            val presenter = fragment.controlsPresenter ?: return
            val allowed = if (isRewind) presenter.canRewind() else presenter.canFastForward()
            if (!allowed) {
                MobilePlaybackFragment.showSeekNotAllowedToast(fragment, isRewind)
                return
            }
            presenter.seekBy(if (isRewind) -SEEK_STEP_MS else SEEK_STEP_MS)
            MobilePlaybackFragment.showSeekOnlyControls(fragment, isRewind)
        }
    }
}
