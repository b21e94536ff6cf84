package app.tv.client.shared.core.managers

import com.symerex.client.connect.core.filters.FilterCategory
import com.symerex.client.connect.core.filters.FilterSubcategory

/**
 * The content filter catalogue parsed at startup: categories by type, subcategories by id and the
 * genre names by the catalogue's genre values.
 */
class FilterManager private constructor() {
    var isInitialized = false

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
    }
}
