package app.platform.client.connect.core.postroll

import com.symerex.client.connect.core.datasources.ContentData

/** What the post-roll screen offers after an item: the next item, shown for some seconds. */
class PostRollModel(val content: ContentData, val next: ContentData?, val durationSeconds: Long)
