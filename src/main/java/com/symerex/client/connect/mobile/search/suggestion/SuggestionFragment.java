/*
 * Shows either recent searches or live suggestions for the current keyword, and passes the tapped
 * entry to the host activity. onActivityCreated binds the list, builds an ArrayAdapter over the
 * suggestions field and a SuggestionProvider around a SearchRequest, then calls loadSuggestions.
 * That method runs the provider query on an IO thread and delivers the result on the main thread
 * to showSuggestions. showSuggestions refills the shared list and toggles the clear-history
 * button. One subscription is held at a time, and it is released on the next load or on detach.
 */
package com.symerex.client.connect.mobile.search.suggestion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.search.suggestion.SuggestionProvider;
import com.symerex.client.connect.mobile.search.SearchActivity;

import app.playback.resume.StringUtils;
import app.base.lib.core.util.search.SuggestionSource;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.tv.client.shared.core.managers.FilterManager;
import app.ui.screen.NavigationActivity;
import app.ui.screen.BaseFragment;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class SuggestionFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;

    public ArrayAdapter<String> adapter = null;
    /**
     * Backing list of the adapter. showSuggestions clears and refills this same instance instead
     * of replacing it, so the ArrayAdapter sees the change.
     */
    public List<String> suggestions;
    public Button clearHistoryButton;

    /**
     * The pending load, kept so that a newer load or onDetach can unsubscribe it.
     */
    public Subscription subscription;
    public SuggestionProvider provider;
    /**
     * The host context, cast in onAttach, which receives the chosen entry.
     */
    public SuggestionListener listener;

    /**
     * The last keyword loaded, which refreshUI loads again.
     */
    public String keyword = "";

    /**
     * Loads the recent searches for an empty keyword, otherwise the suggestions for it.
     */
    public void loadSuggestions(String keyword) {
        this.keyword = keyword;
        // Cancelling the previous load stops an older, slower response from overwriting the list
        // for the new keyword.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }

        // An empty keyword selects RECENT and anything else selects SUGGESTION. The type is passed
        // on to showSuggestions, which uses it to decide the button.
        final SuggestionProvider.Type type = StringUtils.isEmpty(keyword) ? SuggestionProvider.Type.RECENT : SuggestionProvider.Type.SUGGESTION;
        // Uses the provider built in onActivityCreated, so this method depends on that having run
        // first.
        SuggestionProvider provider = this.provider;
        Single<List<String>> single;
        if (StringUtils.isEmpty(keyword)) {
            // Single.just evaluates its argument at once, so recent searches are read on the
            // calling thread, not on the IO scheduler.
            single = Single.just(provider.recentSearches.getAll());
        } else {
            // The shared request object gets the new query in place before the source is asked.
            provider.request.setQuery(keyword);
            // Flattening and then collecting turns what the source emits into a single List for
            // the Single.
            single = provider.source.getSuggestions(provider.request)
                    .flatMap(Observable::from)
                    .toList()
                    .toSingle();
        }
        this.subscription = single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showSuggestions(list, type), error -> showSuggestions(null, type));
    }

    public final void showSuggestions(List<String> suggestions, SuggestionProvider.Type type) {
        // With no entries the clear-history button is hidden, whatever the type.
        if (StringUtils.isEmptyList(suggestions)) {
            this.suggestions.clear();
            this.adapter.notifyDataSetChanged();
            this.clearHistoryButton.setVisibility(View.GONE);
        } else {
            this.suggestions.clear();
            this.suggestions.addAll(suggestions);
            this.adapter.notifyDataSetChanged();
            // Clear history is offered only for a non-empty RECENT list.
            switch (type) {
                case RECENT:
                    this.clearHistoryButton.setVisibility(View.VISIBLE);
                    break;
                case SUGGESTION:
                    this.clearHistoryButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suggestion, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a NavigationActivity here and a SearchActivity below, and both casts
        // are made on the same activity.
        final NavigationActivity parentClass = (NavigationActivity) getActivity();
        final View view = getView();
        if (view != null && parentClass != null) {
            // A missing key leaves the keyword empty, which loads recent searches.
            if (getArguments() != null) {
                keyword = getArguments().getString("com.symerex.client.connect.core.SELECTED_KEYWORD", "");
            }

            final ListView suggestionsList = (ListView) view.findViewById(R.id.suggestion_list);
            clearHistoryButton = (Button) view.findViewById(R.id.search_clear_history);
            clearHistoryButton.setText(AppManager.getAppComponent().clientDictionary().getString(R.string.search_clear_history));

            suggestions = new ArrayList<>();
            adapter = new ArrayAdapter<>(
                    getActivity(),
                    R.layout.search_suggestions_list,
                    android.R.id.text1,
                    suggestions
            );
            suggestionsList.setAdapter(adapter);
            clearHistoryButton.setOnClickListener(this);

            suggestionsList.setOnItemClickListener(this);

            // setup search request for suggestions
            SearchRequest search = new SearchRequest();
            search.addRefType(SearchRequest.RefType.PROGRAM);
            search.addRefType(SearchRequest.RefType.SERIES);
            search.addRefType(SearchRequest.RefType.VOD);
            search.setPaging(0, 10);
            FilterManager.applyFilters(search);

            // The provider keeps this request and reuses it for every keyword; loadSuggestions
            // only changes its query.
            this.provider = new SuggestionProvider(search, new SuggestionSource(
                    AppManager.getAppComponent().profileManager(),
                    SharedPrefsManager.getInstance(),
                    null
            ));

            loadSuggestions(keyword);
        }

        // The screen view is logged even when the view or activity check above failed.
        SearchActivity myActivity = (SearchActivity) getActivity();
        myActivity.logScreenView(getScreenName());
    }

    @Override
    public void onAttach(Context finder) {
        super.onAttach(finder);
        // The host context must implement SuggestionListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (SuggestionListener) finder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clear_history) {
            if (this.provider != null) {
                // Clearing the stored history and then showing null empties the list and hides the
                // button without starting a new load.
                this.provider.recentSearches.clear();
                showSuggestions(null, SuggestionProvider.Type.RECENT);
            }
        }
    }

    @Override
    public void onDetach() {
        // Releases the pending load so that no callback reaches the views after detach.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // position indexes the same list that the adapter shows.
        final String keyword = this.suggestions.get(position);
        if (this.listener != null) {
            this.listener.onSuggestionSelected(keyword);
        }
    }

    @Override
    public void refreshUI(String action) {
        // Only this action triggers a reload. It reuses the last keyword, so the current mode,
        // recent or suggestion, is kept.
        if ("com.symerex.mobiconnect.DMA_UPDATE".equals(action)) {
            loadSuggestions(this.keyword);
        }
    }

    @Override
    public String getScreenName() {
        return "Search/Keyword";
    }

    public interface SuggestionListener {
        void onSuggestionSelected(String selection);
    }
}
