/*
 * Stateless: one call filters the results once, then scans the survivors at most twice.
 */
package app.client.connect.shared.core.deeplink

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ondemand.SearchRequest

/**
 * Picks what a watch command plays from its search results: the first result named as asked
 * (case aside), else the first result; channels only when the request asks for them; null when
 * nothing is left.
 */
class SearchResultMatcher {
    fun findBestMatch(request: SearchRequest, results: List<ContentData>): ContentData? {
        // With ignoreChannels false, every result stays.
        val candidates = results.filter { !request.ignoreChannels || it.type != ContentData.Type.CHANNEL }
        val query = request.getQuery()
        // A null query skips straight to the first candidate. For example, query "news" over
        // [channel "News", movie "NEWS"] with channels ignored picks the movie.
        return candidates.firstOrNull { query != null && it.name.equals(query, ignoreCase = true) }
                ?: candidates.firstOrNull()
    }
}
