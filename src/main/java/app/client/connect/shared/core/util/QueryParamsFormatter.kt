/*
 * Rewrites the given map in place.
 */
package app.client.connect.shared.core.util

import java.util.Locale

/** Tidies link parameters before they become a search: names in lower case, values trimmed, empty ones dropped. */
class QueryParamsFormatter {
    fun format(params: MutableMap<String, String>) {
        val tidy = params.entries
                .filter { it.value.isNotBlank() }
                .associate { it.key.trim().lowercase(Locale.US) to it.value.trim() }
        params.clear()
        params.putAll(tidy)
    }
}
