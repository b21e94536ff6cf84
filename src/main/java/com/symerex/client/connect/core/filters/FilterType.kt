/*
 * Ties each fixed filter choice to its id string.
 */
package com.symerex.client.connect.core.filters

/** Filter choices with a fixed meaning; [key] is the subcategory id. */
enum class FilterType(val key: String) {
    ALL("all")
}
