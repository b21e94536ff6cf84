/*
 * Success handler that stores the post-roll model, even a null one, in the fragment's recordModel,
 * replacing any earlier value. Nothing is shown here.
 */
package app.platform.client.connect.mobile.playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import app.platform.client.connect.core.postroll.PostRollModel
import app.player.model.SessionModel
import rx.functions.Action1

/** The post roll of the playing item was found: it shows when the item ends. */
class PostRollAction(val fragment: MobilePlaybackFragment, val session: SessionModel?) : Action1<PostRollModel> {
    override fun call(model: PostRollModel?) {
        fragment.recordModel = model
    }
}
