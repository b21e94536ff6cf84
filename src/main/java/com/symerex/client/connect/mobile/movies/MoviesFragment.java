/*
 * Movies tab built on BaseContentFragment. It creates a movie data source whose page size fits the
 * poster grid, a movie cell adapter and a filter state shared by every instance. Its request key
 * is the source's composite request, with filter parameters applied when filtering is on and with
 * the fallback search request's cache time set from the loading flag.
 */
package com.symerex.client.connect.mobile.movies;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.rest.MobiRestConnector;

import app.content.util.ContentUtils;
import app.filter.FilterModel;
import app.client.core.shared.content.request.CacheableRequest;
import app.data.tile.FallbackCompositeRequest;
import app.ui.screen.BaseCellAdapter;
import app.ui.movies.MovieCellAdapter;

public class MoviesFragment extends BaseContentFragment {
  // todo: this is kind of hacky but keeps us from constantly creating this
  public static FilterModel cachedFilterState;

  @Override
  public int getLayoutResId() {
    return R.layout.movies_fragment;
  }

  @Override
  public String getScreenName() {
    return "Movies";
  }

  @Override
  public ContentDataSource<?> createDataSource() {
    ContentDataSource<?> source = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE);
    // Page size is rounded down to a multiple of the grid column count
    int columns = getResources().getInteger(R.integer.poster_grid_column_count);
    // Example: with 3 columns, 100 % 3 is 1, giving 99, or 33 full rows; with 4 columns it stays
    // 100. A column count of 0 would throw ArithmeticException.
    source.setPageSize(100 - 100 % columns);
    return source;
  }

  @Override
  public BaseCellAdapter createAdapter() {
    return new MovieCellAdapter(getActivity(), items);
  }

  @Override
  public FilterModel createFilterState() {
    // The static field keeps one filter state for the whole process, so a new fragment picks up
    // the filters left by an earlier one.
    if (cachedFilterState == null) {
      cachedFilterState = createDefaultFilterState();
    }
    return cachedFilterState;
  }

  @Override
  public Object createRequestKey() {
    Object request = dataSource.getRequest();
    if (request instanceof FallbackCompositeRequest) {
      if (filterEnabled) {
        applyFilterParams((FallbackCompositeRequest) request);
      }
      Object fallback = ((FallbackCompositeRequest) request).fallbackRequest;
      if (fallback instanceof SearchRequest) {
        CacheableRequest searchRequest = (SearchRequest) fallback;
        // "no-cache" is used while a load is in progress; otherwise the connector's default cache
        // time applies.
        String cacheTime = loading ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
        if (cacheTime != null) {
          searchRequest.cacheTime = cacheTime;
        }
        return request;
      }
    }
    // Any request that is not a FallbackCompositeRequest wrapping a SearchRequest ends here.
    throw new IllegalStateException(
        "Expecting Composite request where we first attemptpopularity & "
            + "then fallback to search");
  }
}
