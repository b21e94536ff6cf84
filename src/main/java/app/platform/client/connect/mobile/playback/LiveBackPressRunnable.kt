/*
 * Runnable that switches to inline mode and then shows the controls. It checks no mode itself, so
 * the caller decides when it applies.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
/** Back on full-screen live playback in track-guide mode: playback goes back inline, with its controls. */
class LiveBackPressRunnable(val fragment: MobilePlaybackFragment) : Runnable {
    override fun run() {
        fragment.enterInlineMode()
        fragment.showControls()
    }
}
