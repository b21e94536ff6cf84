/*
 * The catalogue lives in companion-level maps that every caller shares, while only the
 * isInitialized flag sits on the single instance. Searches read the active filters through
 * applyFilters.
 */
package app.tv.client.shared.core.managers

import com.symerex.client.connect.core.filters.FilterCategory
import com.symerex.client.connect.core.filters.FilterSubcategory

/**
 * The content filter catalogue parsed at startup: categories by type, subcategories by id and the
 * genre names by the catalogue's genre values.
 */
class FilterManager private constructor() {
    var isInitialized = false

    /** The display names of the catalogue's genre values (a value without one stays as it is), each once. */
    fun splitGenres(genreList: List<String>?): List<String> =
            genreList.orEmpty().map { genres[it] ?: it }.distinct()

    companion object {
        const val TAG = "FilterManager"
        private val INSTANCE = FilterManager()

        @JvmStatic
        fun getInstance(): FilterManager = INSTANCE

        @JvmStatic
        var categories: MutableList<FilterCategory>? = null

        @JvmStatic
        var categoriesByType: HashMap<FilterCategory.Type?, FilterCategory> = HashMap()

        @JvmStatic
        var subcategoriesById: HashMap<String, FilterSubcategory> = HashMap()

        @JvmStatic
        var genres: HashMap<String, String> = HashMap()

        /**
         * The content filters in force for catalogue searches: backend parameter (e.g. "genre_list")
         * to its comma-separated values; empty when none is chosen.
         */
        @JvmStatic
        val activeFilters: MutableMap<String, String> = LinkedHashMap()

        /** Adds the filters in force to a catalogue search. */
        @JvmStatic
        fun applyFilters(request: com.symerex.client.connect.core.ondemand.SearchRequest) {
            // LinkedHashMap keeps insertion order, so filters reach the request in the order they
            // were set; an empty map adds nothing.
            activeFilters.forEach { (field, values) -> request.addFilter(field, values) }
        }
    }
}
