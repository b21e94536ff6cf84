/*
 * Collects decoded query parameters into an insertion-ordered map.
 */
package app.client.connect.shared.core.util

import android.net.Uri

/** The query parameters of a link (name to value), as a voice or watch command hands them in. */
class QueryParams {
    val params: MutableMap<String, String> = LinkedHashMap()

    fun parse(uri: Uri) {
        for (name in uri.queryParameterNames) {
            // For a repeated name only its first value is kept; parse adds to earlier entries
            // rather than clearing them.
            uri.getQueryParameter(name)?.let { params[name] = it }
        }
    }

    override fun toString(): String = params.toString()
}
