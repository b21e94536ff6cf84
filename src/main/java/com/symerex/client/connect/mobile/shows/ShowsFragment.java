/*
 * Configures a content screen for series: a data source whose page size fits the poster grid, a
 * grid adapter over the shared item list, a filter state held in one static field for all
 * instances, and a request key that must be a composite request whose fallback is a SearchRequest.
 */
package com.symerex.client.connect.mobile.shows;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.BaseContentFragment;
import com.symerex.client.rest.MobiRestConnector;

import app.content.util.ContentUtils;
import app.data.tile.FallbackCompositeRequest;
import app.filter.FilterModel;
import app.client.core.shared.content.request.CacheableRequest;
import app.ui.screen.BaseCellAdapter;
import app.ui.shows2.ShowsGridAdapter;

public class ShowsFragment extends BaseContentFragment
{
	/**
	 * Shared by every instance of this class; createFilterState creates it on first use and
	 * returns that same object afterwards.
	 */
	public static FilterModel sharedFilterState;
	
	@Override
	public String getTitle()
	{
		return "Shows";
	}
	
	@Override
	public int getLayoutResId()
	{
		return R.layout.shows_fragment;
	}
	
	@Override
	public ContentDataSource<?> createDataSource()
	{
		ContentDataSource dataSource = ContentUtils.createDataSource(ContentDataSource.Type.SERIES);
		// round the page size down to a multiple of the grid column count
		int limit = 100 - 100 % getResources().getInteger(R.integer.poster_grid_column_count);
		// With 3 columns, 100 % 3 = 1, so the page size is 99; with 4 or 5 columns it stays 100.
		dataSource.setPageSize(limit);
		return dataSource;
	}
	
	@Override
	public BaseCellAdapter createAdapter()
	{
		return new ShowsGridAdapter(getActivity(), items);
	}
	
	@Override
	public FilterModel createFilterState()
	{
		// The first caller creates the default state, and later instances reuse it, so filter
		// choices carry over between instances.
		if (sharedFilterState == null)
		{
			sharedFilterState = createDefaultFilterState();
		}
		return sharedFilterState;
	}
	
	@Override
    public Object createRequestKey()
	{
		Object key = dataSource.getRequest();
		// Any other request type, or a fallback that is not a SearchRequest, ends in the exception
		// below.
		if (key instanceof FallbackCompositeRequest)
		{
    		if (filterEnabled)
    		{
    			applyFilterParams((FallbackCompositeRequest) key);
    		}

    		Object popularityRequest = ((FallbackCompositeRequest) key).fallbackRequest;
    		if (popularityRequest instanceof SearchRequest)
    		{
    			// force a service call on refresh, otherwise use the default cache time
    			CacheableRequest request = (SearchRequest) popularityRequest;
    			String cacheControl = loading ? "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT;
    			// Only a non-null value replaces the request's current cache time.
    			if (cacheControl != null)
    			{
    				request.cacheTime = cacheControl;
    			}
    			return key;
    		}
		}
		throw new IllegalStateException("Expecting Composite request where we first attemptpopularity & then fallback to search");
    }
}
