/*
 * Shows a paged grid of content items, with subclasses supplying the data source, request key,
 * adapter and starting filter state. loadContent fetches from the data source on the io scheduler,
 * gathers the results into one list and passes it to ContentLoadedAction, or any error to
 * ContentErrorAction, on the main thread. Pull-to-refresh, visibility hints, the DMA update action
 * and filter changes all end in refreshData or loadContent(true), which start over with a fresh
 * data source. Scrolling near the end reveals more adapter pages and fetches more with
 * loadContent(false). The inherited loading flag and scrollPosition are shared by these paths, and
 * finishRefresh clears loading and hides the progress header.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.filters.FilterConfig;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.ui.CustomGridView;
import app.content.util.ConfigManager;

import app.playback.resume.StringUtils;
import app.filter.FilterListener;
import app.filter.FilterModel;
import app.filter.FilterOption;
import app.content.util.logging.Logger;
import app.data.tile.FallbackCompositeRequest;
import app.data.tile.RecommendationRequest;
import app.util.dictionary.ClientDictionary;
import app.ui.screen.BaseCellAdapter;
import app.ui.screen.BaseFragment;
import app.ui.screen.ContentErrorAction;
import app.ui.screen.ContentLoadedAction;
import app.ui.filter.FilterListDialog;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public abstract class BaseContentFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FilterListener {

    public ClientDictionary strings = AppManager.appComponent.clientDictionary();
    public ConfigManager clientConfig = AppManager.appComponent.clientConfig();

    public ProgressBar progressBar;
    public CustomGridView gridView;
    public BaseCellAdapter adapter;
    public ContentDataSource<?> dataSource;
    public List<ContentData> items;

    public SwipeRefreshLayout refreshLayout;
    public View noResultsView;
    public boolean visibleToUser;
    public Subscription loadSubscription;

    public TextView ratingButton;
    public TextView genreButton;

    public boolean filterEnabled = false;
    /**
     * Built during field initialization, so createFilterState runs before any subclass constructor
     * body; an override that reads the subclass's own fields sees their default values.
     */
    public FilterModel filterState = createFilterState();
    public FilterListDialog filterDialog = null;

    /**
     * Both inner requests are cast, so the composite must hold a RecommendationRequest and a
     * SearchRequest or a ClassCastException follows. The same rating value is sent as
     * "parental_rating" and "child_protection_rating", and the genre as "genre" and "genre_list".
     * A null option, or one with an empty value, adds no parameter for that filter.
     */
    public void applyFilterParams(FallbackCompositeRequest fallbackCompositeRequest) {
        RecommendationRequest recommendationRequest =
            (RecommendationRequest) fallbackCompositeRequest.recommendationRequest;
        SearchRequest searchRequest = (SearchRequest) fallbackCompositeRequest.fallbackRequest;
        FilterOption currentRating = filterState.currentRating;
        if (currentRating != null && !currentRating.value.isEmpty()) {
            recommendationRequest.putParam("parental_rating", currentRating.value);
            searchRequest.addParam("child_protection_rating", currentRating.value);
        }

        FilterOption currentGenre = filterState.currentGenre;
        if (currentGenre != null && !currentGenre.value.isEmpty()) {
            recommendationRequest.putParam("genre", currentGenre.value);
            searchRequest.addParam("genre_list", currentGenre.value);
        }
    }

    public int getLayoutResId() {
        return R.layout.fragment_base;
    }

    /**
     * Shows the translated label of the chosen genre, or the generic genres caption when none with
     * a value is set; genreButton is only bound in onCreateView when filtering is enabled.
     */
    public final void updateGenreLabel() {
        FilterOption currentGenre = filterState.currentGenre;
        if (currentGenre != null && StringUtils.isNotEmpty(currentGenre.value)) {
            genreButton.setText(strings.translate(currentGenre.label));
        } else {
            genreButton.setText(strings.getString(R.string.mobile_filter_genres));
        }
    }

    public final void updateRatingLabel() {
        FilterOption currentRating = filterState.currentRating;
        if (currentRating != null && StringUtils.isNotEmpty(currentRating.value)) {
            ratingButton.setText(strings.translate(currentRating.label));
        } else {
            ratingButton.setText(strings.getString(R.string.mobile_filter_rating));
        }
    }

    public FilterModel createDefaultFilterState() {
        return new FilterModel(AppManager.appComponent.clientConfig().getObject(
                "filter_config", FilterConfig.class));
    }

    public abstract FilterModel createFilterState();

    /**
     * With resetEntries true and loading false, the old subscription is cancelled so its results
     * cannot land in the cleared list, then items and adapter are emptied and a new data source is
     * built. During a pull-to-refresh, loading is true and this block is skipped, so the current
     * items stay and the data source reset by refreshData is fetched.
     */
    public final void loadContent(boolean resetEntries) {
        if (resetEntries) {
            if (!loading) {
                if (loadSubscription != null) {
                    loadSubscription.unsubscribe();
                }
                items.clear();
                adapter.clear();
                adapter.notifyDataSetChanged();
                dataSource = createDataSource();
            }
        }

        // The progress header is hidden while loading is true, which is the pull-to-refresh case
        // set by onRefresh.
        progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        // toList hands all fetched items to the loaded action as a single batch, along with
        // resetEntries; the subscription is kept so a later reset or a hidden screen can cancel
        // it.
        loadSubscription =
                dataSource.fetch(createRequestKey())
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new app.ui.screen.ContentLoadedAction(this, resetEntries),
                            new app.ui.screen.ContentErrorAction(this));
    }

    /**
     * Only a non-empty filter string is logged. Navigation info is reset first, then Filters and
     * CatalogSection are set, and only after that is the event emitted.
     */
    public void publishFilterEvent() {
        String filterString = filterState.getFilterString();
        if (StringUtils.isNotEmpty(filterString)) {
            Logger.getInstance().navigationInfo.resetNavigationInfo();
            Logger.getInstance().navigationInfo.Filters = filterString;
            Logger.getInstance().navigationInfo.CatalogSection = "NA";
            Logger.getInstance().eventBus.events.onNext(new ContentFilterSetEvent());
        }
    }

    public abstract ContentDataSource<?> createDataSource();

    public abstract Object createRequestKey();

    public abstract BaseCellAdapter createAdapter();

    /**
     * scrollPosition keeps the furthest position reached: if it is 40 and the last visible item is
     * 25, it stays 40. Clearing loading lets the next loadContent show the progress header and
     * reset entries.
     */
    public void finishRefresh() {
        progressBar.setVisibility(View.GONE);
        // store current screen position
        scrollPosition = gridView.getLastVisiblePosition() > scrollPosition ?
                gridView.getLastVisiblePosition() : scrollPosition;
        refreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void onRefresh() {
        // Set before refreshData so loadContent skips clearing items and hides the progress
        // header.
        loading = true;
        refreshData();
    }

    // Callback for Rating List dialog
    @Override
    public void onRatingChanged(FilterOption option) {
        if(filterDialog != null) {
            filterDialog.dismiss();
        }
        updateRatingLabel();
        loadContent(true);

        publishFilterEvent();
    }

    @Override
    public void onGenreChanged(FilterOption option) {
        if(filterDialog != null) {
            filterDialog.dismiss();
        }

        updateGenreLabel();
        loadContent(true);

        publishFilterEvent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_genre) {
            filterDialog = new FilterListDialog(filterState, getContext());
            filterDialog.filterType = "Genre";
            filterDialog.show();
        } else if (v.getId() == R.id.button_rating) {
            filterDialog = new FilterListDialog(filterState, getContext());
            filterDialog.filterType = "Rating";
            filterDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (items == null || items.isEmpty()) {
            items = new ArrayList<>();
            adapter = createAdapter();
            dataSource = createDataSource();

            filterEnabled = clientConfig.getBoolean("enable_filter_feature_shows_movies");
            if (filterEnabled) {
                filterState.listener = this;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);
        noResultsView = v.findViewById(R.id.no_results);
        gridView = v.findViewById(R.id.base_grid);

        // The progress bar is added as a grid header and removed again in onDestroyView.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        gridView.addHeaderView(progressBar);

        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the end means first plus visible exceeds count minus 8: with 50 items,
                // first 36 and 8 visible, 44 > 42 triggers. A hidden page of loaded items is
                // revealed first, when the adapter holds more than it shows.
                if (!adapter.isEmpty() && firstVisibleItem + visibleItemCount > adapter.getCount() - 8) {
                    if (adapter.allItems.size() != adapter.visibleCount) {
                        adapter.showNextPage();
                        adapter.notifyDataSetChanged();
                    }
                    // request more once 20 or fewer loaded items are left to show
                    if (!dataSource.fetching && dataSource.hasMore()
                            && adapter.allItems.size() - adapter.visibleCount <= 20) {
                        loading = false;
                        loadContent(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only when scrolling stops is the furthest position recorded, using the same
                // maximum rule as finishRefresh.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = gridView.getLastVisiblePosition() > scrollPosition ?
                            gridView.getLastVisiblePosition() : scrollPosition;
                }
            }
        });

        refreshLayout = v.findViewById(R.id.base_refresh);
        refreshLayout.setColorSchemeResources(R.color.highlight);
        refreshLayout.setOnRefreshListener(this);
        loading = false;
        if (!visibleToUser && items.isEmpty()) {
            // No visibility hint has arrived yet and nothing is loaded: load now
            refreshData();
        }

        // The filter bar and its two buttons exist only when the feature is enabled; otherwise the
        // bar is hidden and the buttons are never bound.
        if (filterEnabled) {
            View filterLayout = v.findViewById(R.id.filter_layout);
            filterLayout.setVisibility(View.VISIBLE);
            ratingButton = (TextView)v.findViewById(R.id.button_rating);
            ratingButton.setOnClickListener(this);
            updateRatingLabel();
            genreButton = (TextView)v.findViewById(R.id.button_genre);
            genreButton.setOnClickListener(this);
            updateGenreLabel();
        } else {
            View v1 = v.findViewById(R.id.filter_layout);
            v1.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Listeners and the header are detached before super so the old view keeps no callbacks
        // into this fragment.
        refreshLayout.setOnRefreshListener(null);
        gridView.removeHeaderView(progressBar);
        gridView.setOnScrollListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // visibleToUser records whether a hint arrived while the view existed; onCreateView loads
        // at once when it is false and there are no items.
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            visibleToUser = true;
            // A visible, empty screen loads now.
            if (this.getUserVisibleHint() && items != null && this.items.isEmpty()) {
                refreshData();
            }
            // A screen hidden during a fetch cancels it, and if the swipe spinner is showing,
            // finishRefresh stops it and clears loading.
            if (!this.getUserVisibleHint() && loadSubscription != null && dataSource != null && dataSource.fetching) {
                loadSubscription.unsubscribe();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    finishRefresh();
                }
            }
        } else {
            visibleToUser = false;
        }
    }

    @Override
    public void refreshData() {
        if (dataSource.fetching) {
            return;
        }

        dataSource.reset();
        loadContent(true);
    }

    @Override
    public void refreshUI(final String action) {
        // Only this action reloads the data; any other action, null included, just redraws the
        // cells.
        if ("com.symerex.mobiconnect.DMA_UPDATE".equals(action)) {
            refreshData();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
