package app.client.tv.shared.core.util

import app.tv.client.shared.core.managers.FilterManager
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.filters.FilterCategory

/** The Gson type of the filter_metadata list, for the given manager. */
class FilterMetadataTypeToken(val manager: FilterManager) : TypeToken<MutableList<FilterCategory>>()
