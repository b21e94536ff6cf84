/*
 * Builds the movies browse page, which shows either all movies (with optional rating and genre
 * filters) or only one network's movies. onCreate reads the "network" argument and picks one
 * PageModel. Every page-specific override, such as title, page name, layout type, referrer
 * category and content source, then delegates to that model. Each model gets the movie data
 * source's composite request, which pairs a recommendation request with a fallback search request.
 * It puts the same filter values on both requests, so results stay filtered whichever request
 * supplies them.
 */
package app.browse.movies

import android.os.Bundle
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.payload.ContentInfo.ReferrerCategoryType
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ImmutableMap
import app.browse.BrowseBaseFragment
import app.browse.model.PageModel
import app.content.load.ContentLoadRequest
import app.content.util.ContentUtils
import app.data.tile.FallbackCompositeRequest
import app.data.tile.RecommendationRequest
import app.filter.FilterModel
import app.filter.FilterOption
import app.util.dictionary.ClientDictionary

class BrowseMoviesFragment : BrowseBaseFragment() {

    /**
     * Holds the "network" argument; stays empty when the argument is missing, which selects the
     * all-movies model.
     */
    private var network: String = ""

    /**
     * Resolved once in init, at construction time, so it is available before onCreate hands it to
     * either page model.
     */
    val dictionary: ClientDictionary

    /**
     * Assigned only in onCreate; calling any of the delegating overrides before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pageModel: PageModel

    init {
        val component = AppManager.getAppComponent()
        dictionary = component.getDictionary()
    }

    override fun createContentSource(): ContentLoadRequest {
        return pageModel.createSource()
    }

    override fun getPageName(): String? {
        return pageModel.getPageName()
    }

    override fun getLayoutType(): Int {
        return pageModel.getPageType()
    }

    override fun getReferrerCategory(): ReferrerCategoryType? {
        return pageModel.getReferrerCategory()
    }

    override fun getTitleKey(): String? {
        return pageModel.getTitle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        network = arguments?.getString("network") ?: ""
        // A missing or empty network gives the filterable all-movies model; any non-empty value
        // gives the network model, which gets no filter controller.
        pageModel = if (network.isNullOrEmpty()) {
            AllMoviesModel(dictionary, filterController)
        } else {
            NetworkMoviesModel(network, dictionary)
        }

        // Both filtersEnabled and pageModel are set before super.onCreate, so they are already in
        // place when the base class's creation logic runs.
        filtersEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Open so NetworkMoviesModel can reuse its page type and referrer category; filters may be
     * null, in which case no filter params are added.
     */
    open class AllMoviesModel(dictionary: ClientDictionary, filters: FilterModel?) : PageModel {
        private val dictionary: ClientDictionary
        protected val filters: FilterModel?

        init {
            this.dictionary = dictionary
            this.filters = filters
        }

        override fun getTitle(): String {
            return dictionary.getString(R.string.all_movies_text)
        }

        override fun getReferrerCategory(): ReferrerCategoryType {
            return ReferrerCategoryType.BROWSE_MOVIES
        }

        override fun createSource(): ContentLoadRequest {
            val source: ContentDataSource<ContentData> = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE)
            val request = source.request
            // These casts require the movie data source's request to be a FallbackCompositeRequest
            // holding a RecommendationRequest and a SearchRequest; any other shape throws
            // ClassCastException.
            val compositeRequest = request as FallbackCompositeRequest
            val recRequest = compositeRequest.recommendationRequest as RecommendationRequest
            val searchRequest = compositeRequest.fallbackRequest as SearchRequest
            // Each option is sent to both requests under different parameter names, and only when
            // it is present with a non-empty value; a genre whose value is "" adds nothing.
            val rating: FilterOption? = filters?.currentRating
            if (rating != null && rating.value.isNotEmpty()) {
                recRequest.putParam("parental_rating", rating.value)
                searchRequest.addParam("child_protection_rating", rating.value)
            }
            val genre: FilterOption? = filters?.currentGenre
            if (genre != null && genre.value.isNotEmpty()) {
                recRequest.putParam("genre", genre.value)
                searchRequest.addParam("genre_list", genre.value)
            }
            // The request passed here is the same object the params were added to through
            // recRequest and searchRequest.
            return ContentLoadRequest(source, request)
        }

        /**
         * Inherited unchanged by NetworkMoviesModel.
         */
        override fun getPageType(): Int {
            return 2
        }

        override fun getPageName(): String? {
            return "Movies"
        }
    }

    /**
     * Passes null filters to the parent, so rating and genre never apply here; it keeps its own
     * dictionary because the parent's field is private.
     */
    internal open class NetworkMoviesModel(network: String, dictionary: ClientDictionary) : AllMoviesModel(dictionary, null) {

        private val network: String
        private val dictionary: ClientDictionary = dictionary

        init {
            this.network = network
        }

        override fun getTitle(): String {
            // The map supplies the network value for the {NETWORK_NAME} placeholder in the
            // localized string.
            return dictionary.getFormatted(R.string.movies_on_network_text,
                    ImmutableMap.of("{NETWORK_NAME}", network))
        }

        override fun createSource(): ContentLoadRequest {
            val source: ContentDataSource<ContentData> = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE)
            val request = source.request
            val compositeRequest = request as FallbackCompositeRequest
            val recRequest = compositeRequest.recommendationRequest as RecommendationRequest
            val searchRequest = compositeRequest.fallbackRequest as SearchRequest
            // The network goes to recommendations as a "network" param but to search through
            // addFilter as "provider_networks", not as a plain search param.
            recRequest.putParam("network", network)
            searchRequest.addFilter("provider_networks", network)

            return ContentLoadRequest(source, request)
        }

        override fun getPageName(): String? {
            return "Movies/Network Details"
        }
    }
}
