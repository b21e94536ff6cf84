/*
 * Holds a category and its subcategories. type is a transient JVM field, so serializers that skip
 * transient fields leave it null until code sets it.
 */
package com.symerex.client.connect.core.filters

/**
 * A category of content filters from the remote config's filter_metadata (such as TV genres),
 * with its subcategories.
 */
class FilterCategory(var id: String = "") {
    enum class Type { FILTER_CAT_TV_GENRE, FILTER_CAT_MOVIE_GENRE, FILTER_CAT_MUSIC_GENRE, FILTER_CAT_RATING }

    @Transient
    var type: Type? = null
    var displayName: String? = null
    var subcategories: MutableList<FilterSubcategory> = ArrayList()
}
