/*
 * Runs a keyword search once the fragment's activity is created and shows the results as a
 * vertical list of sections. onActivityCreated builds the SearchModel with this fragment as its
 * listener, binds the views and adapter, then starts the search. The model reports back through
 * onSearchStarted, onResultsLoaded or onError. Each non-empty result becomes a SearchSectionItem
 * appended to the shared items list, and the spinner and empty view show the outcome.
 */
package com.symerex.client.connect.mobile.search.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.SearchEvent;
import com.symerex.client.connect.core.search.SearchModel;

import app.playback.resume.StringUtils;
import app.content.util.logging.Logger;
import app.content.util.feed.section.SearchSection;
import app.content.util.feed.section.SearchSectionItem;
import app.content.util.di.search.SearchConfig;
import app.content.util.ConfigManager;
import app.util.ErrorReporter;
import app.util.dictionary.ClientDictionary;
import app.ui.screen.search.result.SearchResultComparator;
import app.ui.screen.BaseFragment;
import app.ui.module.SearchItem;
import app.ui.module.SearchItemAdapter;
import app.ui.screen.module.section.renderer.ItemRenderer;
import app.ui.screen.module.section.renderer.types.GridRenderer;
import app.ui.screen.module.section.renderer.types.ListRenderer;
import app.ui.screen.module.section.renderer.types.TileRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseSearchFragment extends BaseFragment implements SearchModel.SearchListener {
    public static final String TAG = BaseSearchFragment.class.getSimpleName();

    /**
     * Created in onActivityCreated with this fragment registered as its SearchListener.
     */
    public SearchModel searchModel;
    public RecyclerView resultList;
    public ProgressBar spinner;
    public LinearLayout emptyView;
    public TextView emptyText;

    public SearchItemAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared before each new adapter is built and
     * otherwise only appended to, so every insert must be followed by a matching notify call.
     */
    public final List<SearchItem> items = new ArrayList<>();
    /**
     * Read from the fragment arguments, and reused by onResultsLoaded for the search event and the
     * no-results message.
     */
    public String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchModel = new SearchModel(this, AppManager.getAppComponent().profileManager(), new SearchConfig());

        View view = getView();
        if (view != null) {
            spinner = (ProgressBar) view.findViewById(R.id.search_result_spinner);
            emptyText = (TextView) view.findViewById(R.id.empty_text);
            emptyView = (LinearLayout) view.findViewById(R.id.empty);
            resultList = (RecyclerView) view.findViewById(R.id.search_result_list);
            // A vertical linear layout stacks the section items one below another.
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            resultList.setLayoutManager(manager);
        }

        // Emptying the list first means the new adapter starts with no rows, even if this method
        // runs again on the same instance.
        items.clear();
        adapter = new SearchItemAdapter(items, getActivity());
        resultList.setAdapter(adapter);

        Bundle extras = getArguments();
        if (extras != null) {
            keyword = extras.getString("com.symerex.client.connect.core.SELECTED_KEYWORD");
        }

        // With no keyword the search is never started and only an error is logged, so the spinner
        // keeps its layout state.
        if (StringUtils.isEmpty(keyword)) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Search keyword should not be empty");
        } else {
            // The spinner is shown before the request so it stays visible until onResultsLoaded or
            // onError hides it.
            spinner.setVisibility(View.VISIBLE);
            searchModel.search(keyword);
        }
    }

    @Override
    public void onSuggestionsLoaded(List<String> results) {
        // no implementation needed
    }

    @Override
    public void onSearchStarted() {
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResultsLoaded(List<SearchModel.SearchResult> results) {
        // Results can arrive after the fragment has left its activity, and in that case the views
        // are not touched.
        if (isDetached() || isRemoving()) {
            return;
        }

        // Sorts the caller's list in place, so sections appear in SearchResultComparator order
        // rather than arrival order.
        Collections.sort(results, SearchResultComparator.INSTANCE);
        int count = 0;
        for (SearchModel.SearchResult result : results) {
            // A result type with no contents adds no section and adds nothing to count.
            if (StringUtils.isNotEmptyList(result.contents)) {
                String title = ClientDictionary.getInstance()
                        .getString(result.type.getTitleId()).toUpperCase();
                SearchSection section = new SearchSection(title, result.contents);
                section.fromSearch = true;
                ItemRenderer renderer = null;

                // Every renderer gets the same configured cap, which is read once for each
                // non-empty result.
                int maxItems = ConfigManager.getInstance().getInt("max_search_items");
                // renderer is chosen by the position of the search type
                switch (result.type.ordinal()) {
                    case 1:
                    case 2:
                        ListRenderer tmp0 = new ListRenderer(true);
                        tmp0.maxItems = maxItems;
                        renderer = tmp0;
                        break;
                    case 0:
                        renderer = new TileRenderer();
                        ((TileRenderer)renderer).maxItems = maxItems;
                        break;
                    case 3:
                    case 4:
                        GridRenderer tmp1 = new GridRenderer();
                        tmp1.maxItems = maxItems;
                        renderer = tmp1;
                        break;
                }
                items.add(new SearchSectionItem(section, renderer));
                // Only the new last position is notified, which matches the append-only use of
                // items.
                adapter.notifyItemInserted(items.size() - 1);
                // count sums content items, not sections: results holding 3 and 2 items give 5.
                count += result.contents.size();
            }
        }
        // Any content logs one SearchEvent for the keyword. A count of zero shows the empty view
        // with the formatted no-results text instead.
        if (count > 0) {
            Logger.getInstance().logEvent(new SearchEvent(keyword));
        } else {
            String messageText = ErrorReporter.formatNoResults(keyword);
            emptyText.setText(messageText);
            emptyView.setVisibility(View.VISIBLE);
        }
        // The spinner is hidden on both branches once the results are handled.
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable th) {
        // Only the spinner is hidden here: no empty message is shown and items keeps whatever it
        // already held.
        if (!isDetached() && !isRemoving()) {
            spinner.setVisibility(View.GONE);
        }
    }
}
