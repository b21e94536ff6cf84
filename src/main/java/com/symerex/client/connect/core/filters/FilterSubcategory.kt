/*
 * Holds one filter choice. The transient category is skipped by serializers that ignore transient
 * fields.
 */
package com.symerex.client.connect.core.filters

/**
 * One filter choice of a category; [searchValue] lists the catalogue values it matches.
 */
class FilterSubcategory(var id: String = "", var displayName: String? = null) {
    var searchValue: String? = null

    @Transient
    var category: FilterCategory? = null
}
