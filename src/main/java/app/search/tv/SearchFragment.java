/*
 * Runs a search screen around a child leanback search fragment. Text from the child arrives in
 * onQueryTextChange, which clears the result rows, asks for suggestions and starts a SearchModel
 * search; the model answers through onSearchStarted, onResultsLoaded, onSuggestionsLoaded and
 * onError. Results go into one sparse rows adapter, which the child reads through a debouncing
 * result provider. onCreate builds the model, adapters and handlers, onActivityCreated attaches
 * the child, and onStart builds the view helper most callbacks use, so they expect onStart to have
 * run. Subclasses can swap the child fragment and the view helper through the two factory methods
 * at the end.
 */
package app.search.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.search.SearchModel;

import app.playback.resume.FlowRouter;
import app.playback.resume.StringUtils;
import e.a.a.a.a.browse.ItemActionHandler;
import app.playback.resume.keys.BaseRowListener;
import app.client.connect.platform.tv.keys.KeyHandlerImpl;
import app.client.tv.platform.ui.util.Constants;
import app.recording.ui.ContentActionHandler;
import app.tv.presenters.BaseCardPresenter;
import app.tv.presenters.CardViewBuilder;
import app.tv.presenters.InlineRowPresenter;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;
import app.content.util.di.search.SearchConfig;
import app.content.util.ConfigManager;
import app.content.util.logging.Logger;
import app.util.dictionary.ClientDictionary;
import app.logo.PageNavigator;

import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

/** The base search fragment, holding the functionality shared by voice and text search. */
public abstract class SearchFragment extends BaseTvFragment
    implements SearchSupportFragment.SearchResultProvider,
    SearchHandler.Listener,
    SearchModel.SearchListener {
  public static final String TAG = SearchFragment.class.getSimpleName();

  /**
   * Read once when the class loads and caps the cards per result row. With a value of 0 every row
   * gets an empty adapter and is dropped, yet the results still count as found, so no message
   * appears either.
   */
  public static final int MAX_SEARCH_ITEMS =
      ConfigManager.getInstance().getInt("max_search_items");

  public ItemActionHandler keyboardHelper;
  public SearchViewHelper searchViewHelper;
  public SearchHandler searchHandler;
  public ContentActionHandler adapterFactory;

  /** The management of search results and progress */
  public SearchModel searchModel;

  /** The internal fragment that does most of the actual searching */
  public SearchSupportFragment searchSupportFragment;

  public String query;

  public ListRow resultRows;
  /**
   * Keyed by each result type's display index, so rows keep a fixed order whatever order they
   * arrive in; this is also the adapter the child fragment shows.
   */
  public SparseArrayObjectAdapter rowsAdapter;
  public final Logger.ReferrerInfo referrerInfo = new Logger.ReferrerInfo();
  public PageNavigator focusTracker = new PageNavigator();
  /**
   * Set by a speech result and cleared by the first results load that finds anything.
   */
  public boolean pendingSearch;

  /** Debounces the typed search queries */
  public SearchDebouncer searchDebouncer;

  public int pendingCount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An empty start makes onStart show the recent searches and lets the first typed text count as
    // a change.
    query = "";

    final InlineRowPresenter inlinePresenter = new InlineRowPresenter();
    Constants.initRowPresenter(inlinePresenter);
    rowsAdapter = new SparseArrayObjectAdapter(inlinePresenter);

    // This fragment is the model's listener, so its results and errors come back through the
    // callbacks below.
    searchModel = new SearchModel(this, AppManager.appComponent.profileManager(), new SearchConfig());
    searchDebouncer = new SearchDebouncer();
    searchHandler = new SearchHandler(this);
    adapterFactory = new ContentActionHandler(uiFragmentInterface, overlayController);

    ItemClickHandler itemClickHandler = new ItemClickHandler(this);
    keyboardHelper = StringUtils.createRowSelector(uiFragmentInterface, overlayController,
        new ItemActionCallback(this, itemClickHandler));

    KeyHandlerImpl keyHandlerImpl = new KeyHandlerImpl();
    keyHandlerImpl.setListener(new ResultFocusListener(uiFragmentInterface, overlayController));
    // Replaces the inherited key handler with one whose selection callback is ResultFocusListener.
    keyHandler = keyHandlerImpl;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.tv_search_fragment, container, false);
  }

  @Override
  public boolean onKeyDownDefault(KeyEvent event) {
    // searchViewHelper is null until onStart; the key is consumed only when it closes a visible
    // info overlay.
    if (searchViewHelper != null && searchViewHelper.infoOverlay.getVisibility() == View.VISIBLE) {
      searchViewHelper.dismissOverlay();
      return true;
    }
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    FragmentManager manager = getChildFragmentManager();
    // Reusing the tagged child when it already exists keeps a recreated activity from adding
    // a second search fragment; it is still wired below.
    SearchSupportFragment existing =
        (SearchSupportFragment) manager.findFragmentByTag("ChildSearchFragment");

    searchSupportFragment = existing != null ? existing : createSearchSupportFragment();
    // The debouncer is set up with this fragment before the provider that wraps it is handed to
    // the child.
    searchDebouncer.init(this);

    // the child fragment gets its results through the debouncer
    DebouncedResultProvider provider = new DebouncedResultProvider(searchDebouncer, this);
    searchSupportFragment.setSearchResultProvider(provider);

    SearchResultListener clickListener = new SearchResultListener(this);
    // These listeners are set on a reused child as well, so it always reaches this fragment's
    // handlers.
    searchSupportFragment.setOnItemViewClickedListener(clickListener);
    searchSupportFragment.setOnItemViewSelectedListener(new ResultSelectionListener(this));

    searchSupportFragment.setTitle(AppManager.appComponent.getDictionary().getString(R.string.searchbar_default_copy));

    // Only a new child is added; the tag lets a later onActivityCreated find it again.
    if (existing == null) {
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.replace(R.id.leanback_search_fragment_container, searchSupportFragment, "ChildSearchFragment");
      transaction.commit();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    View fragView = getView();
    if (fragView == null) {
      return;
    }
    // A new helper is built on every start; when the fragment has no view the method returns
    // earlier and the helper keeps its old value.
    searchViewHelper = createSearchView(fragView, searchHandler);
    searchViewHelper.hideSpinner();

    searchViewHelper.clearButton.setOnClickListener(new ClearButtonClickListener(this));

    // hide the result rows from accessibility services
    if (AppManager.instance.getAccessibilityHelper().isEnabled()) {
      searchSupportFragment.getRowsSupportFragment().getVerticalGridView()
          .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    // a fresh search shows the recently searched items right away
    if (query.isEmpty()) {
      showRecentSearches();
    }
  }

  @Override
  public void onStop() {
    // Stopping cancels any running search in the model.
    searchModel.cancel();
    if (searchViewHelper != null) {
      // disable focus for the search bar and its editor
      searchViewHelper.searchBar.setFocusable(false);
      searchViewHelper.editor.setFocusable(false);
    }
    super.onStop();
  }

  @Override
  public void onDestroy() {
    searchDebouncer.destroy();
    super.onDestroy();
  }

  @Override
  public ObjectAdapter getResultsAdapter() {
    return rowsAdapter;
  }

  @Override
  public boolean handleKeyUp(KeyEvent keyEvent) {
    // Back first closes showing suggestions, then a showing keyboard, each consuming the key;
    // otherwise it falls through to the base handling.
    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      SearchViewHelper helper = searchViewHelper;
      if (helper != null && helper.showingSuggestions) {
        helper.showingSuggestions = false;
        return true;
      }
      if (keyboardHelper != null && keyboardHelper.isShowing()) {
        dismissKeyboard();
        return true;
      }
    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
      // Page keys hide the keyboard and move the results grid by one page through the focus
      // tracker.
      dismissKeyboard();
      focusTracker.previousPage(searchSupportFragment.getRowsSupportFragment().getVerticalGridView());
      return true;
    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
      dismissKeyboard();
      focusTracker.nextPage(searchSupportFragment.getRowsSupportFragment().getVerticalGridView());
      return true;
    }
    return super.handleKeyUp(keyEvent);
  }

  @Override
  public void onRefresh(boolean forced) {
    // Clears the shown rows and messages and searches the current query again; with an empty query
    // the rows stay empty.
    searchViewHelper.hideRecent();
    searchViewHelper.hideNoResults();
    rowsAdapter.clear();
    if (StringUtils.isNotEmpty(query)) {
      searchModel.search(query);
    }
  }

  public final void dismissKeyboard() {
    // Hides and clears the keyboard only when it is showing, so callers need not check first;
    // keyboardHelper is set in onCreate.
    if (keyboardHelper.isShowing()) {
      keyboardHelper.hide();
      keyboardHelper.clear();
    }
  }

  @Override
  public boolean onQueryTextChange(String newQuery) {
    // Empty text shows the recent searches, cancels pending work and resets the query. New text,
    // such as "ab" after "a", clears the rows, stores "ab", requests suggestions and then
    // searches; text equal to the current query starts nothing.
    if (StringUtils.isEmpty(newQuery)) {
      searchViewHelper.hideSpinner();
      showRecentSearches();

      // cancel any pending searches and suggestions
      searchModel.cancel();
      query = "";
    } else if (!newQuery.equals(query)) {
      searchViewHelper.hideRecent();
      searchViewHelper.hideNoResults();

      rowsAdapter.clear();

      query = newQuery;
      requestRemoteSearch();
      searchModel.search(query);
    }

    // Any text change, including an unchanged one, closes the info overlay.
    searchViewHelper.dismissOverlay();
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String s) {
    // Submitting is left to the search handler, and the true result marks the submit as handled.
    searchHandler.submitQuery(s);
    return true;
  }

  @Override
  public void onError(Throwable error) {
    // Model callbacks can arrive after the fragment is detached, so the views are touched only
    // while it is added.
    if (isAdded()) {
      searchViewHelper.hideSpinner();
      searchViewHelper.showNoResults(query);
    }
  }

  @Override
  public void onSearchStarted() {
    searchViewHelper.spinner.setVisibility(View.VISIBLE);
  }

  @Override
  public void onResultsLoaded(List<SearchModel.SearchResult> results) {
    Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Search completed");
    if (!isAdded()) {
      return;
    }
    searchViewHelper.hideSpinner();

    // totalCount sums each entry's full content list, not just the capped part shown.
    int totalCount = 0;
    for (SearchModel.SearchResult entry : results) {
      ContentActionHandler handler = adapterFactory;
      ArrayObjectAdapter adapter = null;
      if (!StringUtils.isEmptyList(entry.contents)) {

        // card type for each kind of result
        int type;
        // Card type follows the result type ordinal: 0 gives 5, 1 and 2 give 2, 3 and 4 give 1,
        // and any other gives 0; for ordinal 3 the builder gets type 1.
        switch (entry.type.ordinal()) {
          case 0:
            type = 5;
            break;

          case 1:
          case 2:
            type = 2;
            break;

          case 3:
          case 4:
            type = 1;
            break;

          default:
            type = 0;
            break;
        }

        CardViewBuilder builder = new CardViewBuilder(type);
        builder.setRecordButtonPresenter(handler);
        // Upcoming results also set the builder's upcoming flag on top of their card type.
        if (entry.type == SearchModel.SearchType.UPCOMING) {
          builder.upcoming = true;
        }

        BaseCardPresenter presenter = new BaseCardPresenter(builder);
        adapter = new ArrayObjectAdapter(presenter);
        List<ContentData> viewAll = entry.contents;

        // Only the first MAX_SEARCH_ITEMS are shown; with a cap of 10 and 25 contents, items 0 to
        // 9 are added.
        adapter.addAll(0, viewAll.subList(0, Math.min(MAX_SEARCH_ITEMS, viewAll.size())));

        // if we added any items for the row, then put the row in the overall
        // adapter
        if (adapter.size() <= 0) {
          adapter = null;
        }
      }

      if (adapter != null) {
        // The header label is the dictionary title for the type in upper case, also used as its
        // content description.
        String label = ClientDictionary.getInstance().getString(entry.type.getTitleId()).toUpperCase();
        HeaderItem header = new HeaderItem(label);
        header.setContentDescription(label);

        ListRow listRow = new ListRow(header, adapter);
        // Setting at the display index replaces any row already there for that type.
        rowsAdapter.set(entry.type.getDisplayIndex(), listRow);
      }
      totalCount += entry.contents.size();
    }
    // Any found content hides the no-results text; after a speech search the first such load posts
    // ResultsFrameRunnable 25 ms later, once.
    if (totalCount > 0) {
      searchViewHelper.hideNoResults();
      if (pendingSearch) {
        pendingSearch = false;
        SearchViewHelper helper = searchViewHelper;
        helper.resultsFrame.postDelayed(new ResultsFrameRunnable(helper), 25L);
      }
    } else {
      searchViewHelper.showNoResults(query);
    }
  }

  @Override
  public void onSuggestionsLoaded(List<String> suggestions) {
    // Suggestions go straight to the child fragment's completion list.
    searchSupportFragment.displayCompletions(suggestions);
  }

  @Override
  public void onSpeechResult(String query) {
    searchViewHelper.hideRecent();
    searchHandler.submitQuery(query);
    searchSupportFragment.setSearchQuery(query, true);
    pendingSearch = true;
  }

  /** Types the given number into the search query unless the editor already has focus. */
  public class ResultFocusListener extends BaseRowListener {
    public ResultFocusListener(NavigationHost nav, FlowRouter coord) {
      super(nav, coord);
    }

    /**
     * Always returns true, so the selection counts as handled whether or not the query changed.
     */
    @Override
    public boolean onItemSelected(int position) {
      if (!searchViewHelper.editor.isFocused()) {
        SearchSupportFragment fragment = searchSupportFragment;
        if (fragment != null) {
          // The position becomes the query text without submitting, so position 7 gives "7".
          fragment.setSearchQuery(Integer.toString(position), false);
        }
        searchViewHelper.editor.requestFocus();
      }
      return true;
    }
  }

  /**
   * Asks the model's requester for suggestions on the current query; onQueryTextChange calls this
   * after storing the new query and before searching.
   */
  public void requestRemoteSearch() {
    searchModel.searchRequester.requestSuggestions(query);
  }

  /**
   * Fills the logger's navigation, content and referrer info for a selected tile. Row and item
   * positions are logged 1-based, so rowPosition 0 and item index 2 give "1" and "3". The
   * referrerInfo field is reused across calls, so a row without a header keeps the previous source
   * title.
   */
  public final void logTileSelection(ContentData object, ListRow row, int rowPosition) {
    int itemPosition = Constants.getItemPosition(object, row);
    Logger logger = Logger.getInstance();
    logger.navigationInfo.resetNavigationInfo();
    logger.navigationInfo.TileType = NavigationInfo.getTileType(object);
    logger.navigationInfo.TileName = object.name;
    logger.navigationInfo.ItemPosition = String.valueOf(itemPosition);
    logger.contentInfo.fillTileSelectedContentInfo(object);

    referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
    final HeaderItem headerItem = row.getHeaderItem();
    if (headerItem != null) {
      referrerInfo.ReferrerSourceTitle = headerItem.getName();
    }
    referrerInfo.ReferrerRowPosition = Integer.toString(rowPosition + 1);
    referrerInfo.ReferrerSourceListItemPosition = String.valueOf(itemPosition + 1);
    logger.referrerInfo.fillWith(referrerInfo);
  }

  public void showRecentSearches() {
    searchViewHelper.hideNoResults();
    rowsAdapter.clear();
    // The recent list is shown only when the handler has stored queries; with none, its visibility
    // is left as it was.
    if (searchHandler.recentSearchAdapter.getCount() > 0) {
      searchViewHelper.recentContainer.setVisibility(View.VISIBLE);
    }
  }

  public void applyPendingQuery() {
    // flowAction is inherited; a non-empty query gets a posted focus request for the bar and is
    // set as the query with submit.
    String pendingQuery = flowAction.getQuery();
    if (StringUtils.isNotEmpty(pendingQuery)) {
      searchViewHelper.requestFocusSearchBar();
      searchSupportFragment.setSearchQuery(pendingQuery, true);
    }
  }

  /**
   * Factory hooks, so subclasses can supply a different child fragment or a speech-capable view
   * helper.
   */
  public SearchSupportFragment createSearchSupportFragment() {
    return new SearchSupportFragment();
  }

  public SearchViewHelper createSearchView(View view, SearchHandler handler) {
    return new SearchViewHelper(view, handler);
  }
}
