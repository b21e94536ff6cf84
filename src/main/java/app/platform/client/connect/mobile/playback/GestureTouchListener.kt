/*
 * Forwards each touch event to the detector, and consumes it only when the detector reports it
 * handled.
 */
package app.platform.client.connect.mobile.playback

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Hands the touches of a view to a gesture detector. */
class GestureTouchListener(val detector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
