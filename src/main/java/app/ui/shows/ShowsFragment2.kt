/*
 * Sets up a browse page of series content through a PageModel chosen in onCreate. A non-empty
 * "network" argument selects a network-specific model, and otherwise the general shows model is
 * used with the fragment's filter controller. The layout type, title key, referrer, page name and
 * content source all delegate to that model. Each model builds a series data source whose root
 * request combines a recommendation request with a fallback search request. Each model applies the
 * same constraint to both requests, so either path is narrowed alike.
 */
package app.ui.shows

import android.os.Bundle
import app.browse.BrowseBaseFragment
import app.browse.model.PageModel
import app.content.util.ContentUtils
import app.content.load.ContentLoadRequest
import app.filter.FilterModel
import app.util.dictionary.ClientDictionary
import app.data.tile.FallbackCompositeRequest
import app.data.tile.RecommendationRequest
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest

/**
 * Specialized [BrowseBaseFragment] for showing the tvshows browse page content.
 */
class ShowsFragment2 : BrowseBaseFragment() {
    // app-assigned dictionary.
    private val dictionary: ClientDictionary = AppManager.getAppComponent().getDictionary()
    // network name from fragment arguments.
    private var networkName = ""

    /**
     * Assigned in onCreate, so every delegating getter throws if it is called earlier.
     */
    private lateinit var pageModel: PageModel

    public override fun createContentSource(): ContentLoadRequest {
        return pageModel.createSource()
    }

    override fun getLayoutType(): Int = pageModel.getPageType()

    override fun getTitleKey(): String = pageModel.getTitle()

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType {
        return pageModel.getReferrerCategory()
    }

    override fun getPageName(): String {
        return pageModel.getPageName()
    }

    /**
     * pageModel and filtersEnabled are both assigned before super.onCreate is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // extract network name from the arguments. If value is not empty, then set accordingly.
        networkName = arguments?.getString("network") ?: ""
        // For example, a "network" argument of "X" selects NetworkShowsPageModel titled with "X",
        // while a missing or empty argument selects ShowsPageModel.
        pageModel = if (networkName.isNotEmpty()) NetworkShowsPageModel(networkName, dictionary) else ShowsPageModel(dictionary, filterController)
        // Filters are enabled only when the client config flag is true.
        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared open so the network variant can override the title, the source and the page name
     * while inheriting the page type and referrer.
     */
    open class ShowsPageModel(private val dictionary: ClientDictionary, private val filterSettings: FilterModel?) : PageModel {
        override fun getTitle(): String {
            return dictionary.getString(R.string.all_shows_text)
        }

        override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType {
            return ContentInfo.ReferrerCategoryType.BROWSE_SHOWS
        }

        override fun createSource(): ContentLoadRequest {
            val contentSource = ContentUtils.createDataSource(ContentDataSource.Type.SERIES)
            // These casts throw ClassCastException if the series source's request is not a
            // FallbackCompositeRequest holding a RecommendationRequest and a SearchRequest.
            val rootRequest = contentSource.getRequest() as FallbackCompositeRequest
            val recommendationRequest = rootRequest.recommendationRequest as RecommendationRequest
            val searchRequest = rootRequest.fallbackRequest as SearchRequest

            // A rating is applied only when one is selected and its value is non-empty. The two
            // requests use different parameter names, "parental_rating" and
            // "child_protection_rating", for the same value.
            filterSettings?.currentRating?.let { option ->
                if (option.value.isNotEmpty()) {
                    recommendationRequest.putParam("parental_rating", option.value)
                    searchRequest.addParam("child_protection_rating", option.value)
                }
            }

            // set the genre filter on the request.
            filterSettings?.currentGenre?.let { option ->
                if (option.value.isNotEmpty()) {
                    // The genre is likewise sent to the recommendation request as "genre" and to
                    // the search request as "genre_list".
                    recommendationRequest.putParam("genre", option.value)
                    searchRequest.addParam("genre_list", option.value)
                }
            }

            return ContentLoadRequest(contentSource, rootRequest)
        }

        override fun getPageType(): Int {
            // Returned to the fragment as its layout type through getLayoutType.
            return 2
        }

        override fun getPageName(): String {
            return "Shows"
        }
    }

    /**
     * Passes null filter settings to the parent, and its own createSource never reads them,
     * so rating and genre filters never narrow a network page.
     */
    class NetworkShowsPageModel(private val networkName: String, private val dictionary: ClientDictionary) : ShowsPageModel(dictionary, null) {
        override fun getTitle(): String {
            // Fills the "{NETWORK_NAME}" placeholder of the localized template with the network
            // name.
            return dictionary.getFormatted(R.string.shows_on_network_text, com.symerex.client.connect.core.util.ImmutableMap.of("{NETWORK_NAME}", networkName))
        }

        override fun createSource(): ContentLoadRequest {
            val contentSource = ContentUtils.createDataSource(ContentDataSource.Type.SERIES)
            val rootRequest = contentSource.getRequest() as FallbackCompositeRequest
            val recommendationRequest = rootRequest.recommendationRequest as RecommendationRequest
            val searchRequest = rootRequest.fallbackRequest as SearchRequest

            // The network is passed as a parameter to the recommendation request but as a filter
            // on "provider_networks" to the search request.
            recommendationRequest.putParam("network", networkName)
            searchRequest.addFilter("provider_networks", networkName)

            return ContentLoadRequest(contentSource, rootRequest)
        }

        /**
         * Only the page name differs from the parent here, so the page type and the BROWSE_SHOWS
         * referrer are inherited.
         */
        override fun getPageName(): String {
            return "TV/Network Details"
        }
    }
}
