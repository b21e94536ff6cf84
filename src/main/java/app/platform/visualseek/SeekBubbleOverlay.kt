package app.platform.visualseek

import android.app.Activity
import android.view.View
import com.symerex.visualseek.BubbleOverlay

/** The thumbnail bubble over the phone player's seek bar, for a session with thumbnail data. */
class SeekBubbleOverlay(activity: Activity?, sessionData: Any?,
                        resIds: Map<BubbleOverlay.BUBBLE_RESID_KEYWORD, Int>, isLive: Boolean)
    : BubbleOverlay(activity, sessionData, resIds, isLive) {
    /** The bubble's root view, once found in the activity. */
    val bubbleContainer: View?
        get() = views[BubbleOverlay.BUBBLE_RESID_KEYWORD.bubble_cell_root]?.let { activity?.findViewById<View>(it) }
}
