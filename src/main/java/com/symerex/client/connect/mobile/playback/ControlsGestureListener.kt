/*
 * Toggles the fragment's controls on a confirmed single tap. It returns true from onDown so the
 * rest of the touch stream, which carries the tap, keeps arriving.
 */
package com.symerex.client.connect.mobile.playback

import android.view.GestureDetector
import android.view.MotionEvent

/** A single tap on the player shows the controls, or hides them when shown. */
class ControlsGestureListener(val fragment: MobilePlaybackFragment) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        fragment.setControlsVisible(!fragment.controlsVisible, true)
        return true
    }
}
