/*
 * isEligible checks only the item's own fields. loadPostRoll ignores those and takes the next
 * episode from the shared media session holder, pairing it with the item and the fixed
 * POST_ROLL_SECONDS.
 */
package app.platform.client.connect.core.media.postroll

import com.symerex.client.connect.core.datasources.ContentData
import app.platform.client.connect.core.postroll.PostRollModel
import rx.Observable

/**
 * Post roll of an item: an episode (VOD of a series) with a known next episode gets a post-roll
 * screen offering it; other items close the player at their end.
 */
class PostRollChecker {
    fun isEligible(content: ContentData?): Boolean = content?.vod != null && content.series != null

    /** The post roll of the item, from the session's next episode; empty when there is none. */
    fun loadPostRoll(content: ContentData): Observable<PostRollModel> {
        val next = app.playback.policy.MediaSessionHolder.getInstance().getSessionModel()?.nextEpisode
        // Without a next episode the stream is empty, so the subscriber sees only completion.
        return if (next == null) Observable.empty() else Observable.just(PostRollModel(content, next, POST_ROLL_SECONDS))
    }

    companion object {
        const val POST_ROLL_SECONDS = 10L
    }
}
