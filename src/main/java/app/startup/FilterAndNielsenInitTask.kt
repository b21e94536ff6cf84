/*
 * Builds filter categories from configuration and starts the AppSdk measurement SDK, then calls
 * taskComplete. Filter setup runs only while FilterManager is not initialized. It parses the
 * "filter_metadata" JSON with Gson and resolves each category's type and display names through the
 * client dictionary. Entries with an unknown type or no dictionary text are dropped, and an "all"
 * subcategory is prepended. It then fills static maps keyed by type, by subcategory id and by
 * genre value. When the "enable_nielsen_logging" flag is set, AppSdk is created once with an app
 * id chosen by device type.
 */
package app.startup

import android.content.Context
import com.amarillo.tv.platform.R
import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.filters.FilterCategory
import com.symerex.client.connect.core.filters.FilterSubcategory
import com.symerex.client.connect.core.filters.FilterType
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.DeviceType
import app.content.util.ConfigManager as ClientConfig
import app.playback.resume.StringUtils
import app.content.util.ConfigManager
import app.nielsen.NielsenManager
import app.di.recording.AppComponent
import app.content.util.logging.Logger
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.tv.client.shared.core.managers.FilterManager
import app.client.tv.shared.core.util.FilterMetadataTypeToken
import com.nielsen.app.sdk.AppSdk
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class FilterAndNielsenInitTask(
        private val filterManager: FilterManager,
        private val nielsenProxy: NielsenManager,
        private val clientConfig: ClientConfig,
        context: Context) : BaseStartupTask(context) {

    override fun execute() {
        val level = EventConstants.LogLevel.DEBUG
        val manager = filterManager
        if (!manager.isInitialized) {
            // Clears static state before parsing, so data from an earlier attempt is not reused.
            FilterManager.categories = null
            FilterManager.genres = HashMap()
            val metadata = ConfigManager.getInstance().getString("filter_metadata")
            val listType = FilterMetadataTypeToken(manager).type
            // Gson returns null for null or empty input, which skips all map building below.
            FilterManager.categories = GsonBuilder().create().fromJson<MutableList<FilterCategory>>(metadata, listType)
            val allType = FilterType.ALL
            if (FilterManager.categories != null) {
                FilterManager.categoriesByType = HashMap()
                FilterManager.subcategoriesById = HashMap()
                val dictionary = (AppManager.appComponent as AppComponent).clientDictionary()
                // An explicit iterator lets entries be removed while looping.
                val iterator = FilterManager.categories!!.iterator()
                while (iterator.hasNext()) {
                    val category = iterator.next()
                    try {
                        // valueOf throws IllegalArgumentException for an id with no matching Type,
                        // and the catch below removes that category. For example,
                        // "filter_cat_tv_genre" maps to FILTER_CAT_TV_GENRE.
                        category.type = FilterCategory.Type.valueOf(category.id.uppercase(Locale.getDefault()))
                        val displayName = dictionary.lookup(category.id)
                        // Categories without a dictionary entry are dropped
                        if (StringUtils.isEmpty(displayName)) {
                            iterator.remove()
                            continue
                        }
                        category.displayName = displayName
                        FilterManager.categoriesByType[category.type] = category
                        val allSubcategory = FilterSubcategory(allType.key,
                                dictionary.translate(R.string.category_filter_all_text))
                        allSubcategory.category = category
                        // The "all" entry goes in at index 0 and then passes through the loop
                        // below, so it is removed too if its key has no dictionary text.
                        category.subcategories.add(0, allSubcategory)
                        val subIterator = category.subcategories.iterator()
                        while (subIterator.hasNext()) {
                            val subcategory = subIterator.next()
                            val subDisplayName = dictionary.lookup(subcategory.id)
                            if (StringUtils.isEmpty(subDisplayName)) {
                                subIterator.remove()
                                continue
                            }
                            subcategory.displayName = subDisplayName
                            subcategory.category = category
                            FilterManager.subcategoriesById[subcategory.id] = subcategory
                            // Genre subcategories map their search values to the display name
                            if (allType.key != subcategory.id && (FilterCategory.Type.FILTER_CAT_TV_GENRE == category.type
                                            || FilterCategory.Type.FILTER_CAT_MUSIC_GENRE == category.type)) {
                                // With search values x and y and display name Z, the map gets x→Z,
                                // y→Z and Z→Z, so a lookup by either form finds the display name.
                                for (searchValue in StringUtils.splitValues(subcategory.searchValue)) {
                                    FilterManager.genres[searchValue] = subDisplayName
                                }
                                FilterManager.genres[subDisplayName] = subDisplayName
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        Logger.getInstance().log(FilterManager.TAG, level, "Unsupported filter category: {}", category.id)
                        iterator.remove()
                    }
                }
                Logger.getInstance().log(FilterManager.TAG, level, "Supported genres: {}", FilterManager.genres.keys.toString())
            }
            // The flag is set even when parsing produced null categories, so a failed parse is not
            // retried by this task.
            manager.isInitialized = true
        }

        if (clientConfig.getBoolean("enable_nielsen_logging")) {
            val nielsen = nielsenProxy
            // The static SDK reference keeps a second run from creating another instance.
            if (NielsenManager.nielsenSdk != null) {
                Logger.getInstance().log(NielsenManager.TAG, level, "NielsenSDK already initialized:")
            } else {
                nielsen.context = context.applicationContext
                val isAndroidTv = AppManager.isAndroidTv()
                // Fire TV is checked first, so it wins even if isAndroidTv() is also true.
                val appId = if (AppManager.deviceType == DeviceType.FIRE_TV)
                    nielsen.context.getString(R.string.nielsen_app_id_firetv)
                else if (isAndroidTv) nielsen.context.getString(R.string.nielsen_app_id_android_tv)
                else nielsen.context.getString(R.string.nielsen_app_id_android)
                try {
                    val config = JSONObject().put("appid", appId)
                            .put("appname", nielsen.context.getString(R.string.app_name))
                            .put("sfcode", nielsen.context.getString(R.string.nielsen_sfcode)).put("appVersion", "2.0")
                    // Only JSONException from building the config is caught; failures inside the
                    // AppSdk constructor propagate.
                    NielsenManager.nielsenSdk = AppSdk(nielsen.context, config, nielsen.NielsenIdCallback())
                } catch (e: JSONException) {
                    Logger.getInstance().log(NielsenManager.TAG, EventConstants.LogLevel.ERROR, "failed to init Nielsen:" + e.message)
                }
            }
        }

        // Reached whether or not the SDK was created, so a config failure does not block startup.
        taskComplete()
    }

    /**
     * Returns false unconditionally, so completion comes only from the taskComplete call at the
     * end of execute.
     */
    override fun isCompleted(): Boolean {
        return false
    }
}
