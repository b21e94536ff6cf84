package app.browse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.filters.FilterConfig;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.rest.RestUtil;

import app.content.click.TileClickListener;
import app.util.dictionary.ClientDictionary;
import app.content.load.ContentLoadRequest;
import app.content.util.ConfigManager;
import app.content.util.alerts.AlertConfig;
import app.error.ErrorDialogAction;
import app.error.NetworkErrorDialog;
import app.filter.FilterListener;
import app.filter.FilterModel;
import app.filter.FilterOption;
import app.content.util.logging.Logger;
import app.logo.PageNavigator;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.recording.ui.ContentActionHandler;
import e.a.a.a.a.browse.ItemActionHandler;
import app.tv.presenters.BaseCardPresenter;
import app.tv.presenters.CardViewBuilder;
import app.tv.presenters.FilterListPresenter;
import app.tv.presenters.FilterPresenter;
import app.tv.presenters.InlineRowPresenter;
import app.tv.registry.PresenterRegistry;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;
import app.util.MessageBuilder;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;


/**
 * Provides the base for Browse All screens.
 * <p>
 * {@link BrowseBaseFragment} loads data from {@link ContentLoadRequest} objects and presents them as rows using the
 * {@link InlineRowPresenter}, and optionally shows a filter row driven by {@link FilterModel}.
 * <p>
 * Subclasses must implement {@link #createContentSource()}, {@link #getTitleKey()} and {@link #getReferrerCategory()}
 * and may override methods to change the configuration for behavior as desired.
 */
public abstract class BrowseBaseFragment extends BaseTvFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, FilterListener {
    /**
     * Log tag
     */
    public static final String TAG3 = BrowseBaseFragment.class.getSimpleName();
    /**
     * Number of columns, computed from the screen width
     */
    public static int columnCount = 0;
    /**
     * Current or pending Observable request
     */
    public Subscription subscription;
    /**
     * Handles pagination for this Browse All.
     */
    public PaginationHandler paginationListener;
    /**
     * Overlay handler for the selected item
     */
    public ItemActionHandler rowSelector;
    /**
     * Child fragment that displays the rows
     */
    public CatchupDetailsFragment browseAllFragment;
    /**
     * Presenter for the content rows
     */
    public InlineRowPresenter gridPresenter;
    /**
     * Container row for the filter options
     */
    public ContentRow contentRow;
    /**
     * Filter row controller
     */
    public FilterListPresenter filterPresenter;
    /**
     * Adapter for filter buttons. Passed to filter row presenter
     */
    public FilterPresenter filterAdapter;
    /**
     * Row of the most recently bound item
     */
    public ListRow currentRowHolder;
    /**
     * Presenter for individual cards
     */
    public Presenter cardPresenter;
    /**
     * List of data objects from server
     */
    public List<ContentData> contentList;
    /**
     * View that appears when grid is empty
     */
    public TextView emptyView;
    /**
     * Referrer passed to the tile click listener
     */
    public String referrer;
    /**
     * Source for content tiles
     */
    public ContentLoadRequest contentSource;
    /**
     * The number of tiles to fetch with each request.
     */
    public int pageSize = 100;
    /**
     * Adapter for all rows
     */
    public ArrayObjectAdapter rowAdapter = null;
    /**
     * Client configuration
     */
    public ConfigManager clientConfig;
    /**
     * Filter state and options
     */
    public FilterModel filterController;
    /**
     * Moves the grid by pages on page up and page down keys
     */
    public PageNavigator pageNavigator;
    /**
     * Localized text data
     */
    public ClientDictionary localizedText;
    /**
     * Number of rows placed before the content rows; 1 when the filter row is shown.
     */
    public int rowOffset;
    /**
     * Set to true to enable content filtering UI.
     */
    public boolean filtersEnabled;
    /**
     * Set when a filter changed, so that the next item selection logs the filters
     */
    public boolean pendingFilterRefresh;

    /**
     * Creates a new instance of the fragment
     */
    public BrowseBaseFragment() {
        clientConfig = AppManager.getAppComponent()
                .clientConfig();
        filterController = new FilterModel(clientConfig.getConfig("filter_config", FilterConfig.class));
        pageNavigator = new PageNavigator();
        localizedText = null;
        rowOffset = 0;
        filtersEnabled = false;
        pendingFilterRefresh = false;
    }

    @Override
    public void onRecordingsRefresh() {
        if (rowSelector.isShowing()) {
            rowSelector.hide();
        }
    }

    @Override
    public boolean handleKeyUp(final KeyEvent event) {
        // Back is consumed only while the overlay shows; otherwise it falls through to the default
        // back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && rowSelector != null && rowSelector.isShowing()) {
            stopOverlay();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            stopOverlay();
            // Paging acts on the child fragment's row grid, so browseAllFragment must already be
            // attached before page keys arrive.
            pageNavigator.previousPage(browseAllFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            stopOverlay();
            pageNavigator.nextPage(browseAllFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        }

        return super.handleKeyUp(event);
    }

    @Override
    public void onOverlayVisibilityChanged(boolean visible) {
        if (rowSelector.isShowing()) {
            rowSelector.hide();
        }
    }

    @Override
    public void setOverlayController(final FlowRouter overlayController) {
        this.overlayController = overlayController;
    }

    @Override
    public void setUiFragmentInterface(final NavigationHost uiFragmentInterface) {
        this.uiFragmentInterface = uiFragmentInterface;
    }

    public int getLayoutType() {
        // Type 2 selects the poster width in addContentRows and focusable cards in
        // createCardPresenter.
        return 2;
    }

    /**
     * Clears the current content, causing the content source to be reloaded.
     */
    public final void clearContent() {
        // This only clears when a source exists, so repeated calls do nothing until loadContent
        // creates a new source. Views are cleared on the main thread through the posted runnable.
        if (contentSource != null) {
            contentSource = null;
            contentList.clear();
            mainHandler.post(new ClearContentRunnable(this));
        }
    }

    /**
     * Called when a rating filter is selected. Override to change behavior.
     *
     * @param option FilterOption
     */
    @Override
    public void onRatingChanged(final FilterOption option) {
        Logger.getInstance()
                .log(TAG3, EventConstants.LogLevel.DEBUG, MessageBuilder.start("On Rating filter selected: ")
                        .append(option.label).toString());
        final ArrayObjectAdapter adapter = (ArrayObjectAdapter) contentRow
                .getAdapter();
        // This notifies the filter row adapter that the first item, the rating option, changed, so
        // its label is rebound.
        adapter.notifyArrayItemRangeChanged(0, 1);
        clearContent();
        loadContent();

        // The filter event is logged on the next item selection, not here, because the reload has
        // not yet produced rows.
        pendingFilterRefresh = true;
    }

    /**
     * Called when a genre filter is selected. Override to change behavior.
     *
     * @param option FilterOption
     */
    @Override
    public void onGenreChanged(final FilterOption option) {
        Logger.getInstance()
                .log(TAG3, EventConstants.LogLevel.DEBUG, MessageBuilder.start("On Genre filter selected: ")
                        .append(option.label).toString());
        final ArrayObjectAdapter adapter = (ArrayObjectAdapter) contentRow
                .getAdapter();
        // This notifies a change for every item after the first, the genre options. With N options
        // the range is 1 to N-1.
        adapter.notifyArrayItemRangeChanged(1, adapter.size() - 1);
        clearContent();
        loadContent();

        pendingFilterRefresh = true;
    }

    /**
     * Override this to change the message that is shown when no data is available from the server.
     *
     * @return the message to display when no data is available
     */
    public String getEmptyMessage() {
        return ClientDictionary.getInstance()
                .getString(R.string.empty_content_state_message);
    }

    /**
     * Hides the row overlay and cleans up any watchers.
     */
    public final void stopOverlay() {
        if (rowSelector != null && rowSelector.isShowing()) {
            rowSelector.clear();
            rowSelector.release();
        }
    }

    /**
     * Creates a content source and loads the first page of items.
     */
    public void loadContent() {
        if (contentSource == null) {
            contentSource = createContentSource();
        }
        if (contentSource != null) {
            final ContentDataSource<?> source = contentSource.source;
            source.setPageSize(pageSize);
            setOverlayVisible(true);
            // Any earlier request is cancelled first so that a late result from an old filter
            // cannot add rows to the new list.
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
            // The load runs on the io scheduler, and results are delivered on the main
            // thread.
            subscription = source.fetch(contentSource.params).toList()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ContentLoadedAction(this), new LoadErrorAction(this));
        } else {
            // A null source from createContentSource shows the empty state without a request.
            showEmptyState();
        }
    }

    /**
     * Returns the title shown by the child fragment.
     *
     * @return the title key
     */
    public abstract String getTitleKey();

    /**
     * Log event with tile selection info
     */
    public void logTileSelection(final ContentData content) {
        Logger.getInstance().navigationInfo.resetNavigationInfo();
        // indexOf gives -1 when the content is not in contentList, and that value is logged as
        // "-1".
        Logger.getInstance().navigationInfo.SelectedIndex = String.valueOf(contentList.indexOf(content));
        Logger.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(content);
        Logger.getInstance().navigationInfo.TileName = content.title;
        // The referrer value and the null checks below do not change the logged info. Only the
        // navigation and content fields set here are recorded.
        Logger.getInstance().contentInfo
                .fillTileSelectedContentInfo(content);
        final ContentInfo contentInfo = Logger.getInstance().contentInfo;
        final String referrerValue = getReferrerCategory().mValue;
        Objects.requireNonNull(contentInfo);
        Objects.requireNonNull(Logger.getInstance().contentInfo);
    }

    /**
     * Adds the given items to the content list and as rows to the adapter
     *
     * @param items the items to add
     */
    public void addContentRows(final List<ContentData> items) {
        if (StringUtils.isEmpty(items)) {
            showEmptyState();
        } else {
            contentList.addAll(items);

            int count = items.size();
            int width;
            switch (getLayoutType()) {
                case 1:
                    width = getResources()
                            .getDimensionPixelSize(R.dimen.tv_landscape_width);
                    break;
                case 2:
                    width = getResources()
                            .getDimensionPixelSize(R.dimen.tv_poster_width);
                    break;
                case 5:
                    width = getResources()
                            .getDimensionPixelSize(R.dimen.tv_logo_width);
                    break;
                case 7:
                    width = getResources()
                            .getDimensionPixelSize(R.dimen.tv_card_width);
                    break;
                default:
                    width = getResources()
                            .getDimensionPixelSize(R.dimen.tv_landscape_width);
                    break;
            }
            int screenwidth = getResources().getDisplayMetrics().widthPixels;
            int margin = getResources()
                    .getDimensionPixelOffset(R.dimen.browse_all_poster_row_margin);
            // Integer division floors, so columnCount is how many whole tiles plus one margin each
            // fit across the screen. With a width of 1920, a tile of 200 and a margin of 40, that
            // gives 1920 / 240 = 8 columns; at least one column, so the row division below
            // never divides by zero.
            columnCount = Math.max(1, (screenwidth) / (width + margin));
            // The leftover width is split between start and end so the grid is centred, with the
            // single margin per tile used for columnCount: (1920 - 240 * 8) / 2 = 0.
            int dynamicMarginPx = (screenwidth - ((margin + width) * columnCount)) / 2;
            gridPresenter.marginStart = dynamicMarginPx;
            gridPresenter.marginEnd = dynamicMarginPx;
            // The last row of a page may be partial; the next page starts a new row.
            int rowNum = (count + columnCount - 1) / columnCount;
            for (int i = 0; i < rowNum; i++) {
                final ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);
                // The upper bound is clamped to count so the last partial row never indexes past
                // the end of items.
                adapter.addAll(0, items.subList(i * columnCount,
                        Math.min(count, (i + 1) * columnCount)));
                // New rows go below the rows already there (and below the filter row at index 0
                // when filters are enabled), so later pages follow earlier ones.
                rowAdapter.add(new ListRow(adapter));
            }
        }
    }

    /**
     * Shows a network error message.
     */
    public void showLoadError(final Throwable e) {
        final String code = RestUtil.diagnosticCode(e);
        final String msg;
        // With no diagnostic code the dialog shows an empty message, and only the builder's
        // default text appears.
        if (code == null) {
            msg = "";
        } else {
            final AlertConfig alertConfig = new AlertConfig("NET");
            alertConfig.code = Integer.parseInt(code);
            alertConfig.setCause(e);
            msg = alertConfig.build();
        }

        final NetworkErrorDialog.NetworkErrorDialogBuilder builder = new NetworkErrorDialog.NetworkErrorDialogBuilder(
                StringUtils.concat("BrowseBaseFragment loadData error: ", e))
                .setMessageText(msg);
        final NetworkErrorDialog.RetryListener retryListener = new NetworkErrorDialog.RetryListener() {
            @Override
            public void onCancel() {
                ((FragmentNavigator) uiFragmentInterface)
                        .popFragment(true);
            }

            @Override
            public void onRetry() {
                // A retry reuses contentSource if it is still set, or creates a new one if it was
                // cleared.
                loadContent();
            }
        };
        builder.actionHandler = new ErrorDialogAction(retryListener);
        builder.cause = e;
        builder.setNetworkCheck(getContext());
        builder.showDefault();
    }

    /**
     * Binds the overlay to the given item when it sits in an inline row.
     *
     * @param itemViewHolder view holder containing the list item
     * @param item           the data object of the item
     * @param rowViewHolder  view holder containing the row
     * @param row            the row of the item
     */
    @Override
    public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
                   final RowPresenter.ViewHolder rowViewHolder,
                   final Row row) {
        if (item instanceof ContentData) {
            final ContentData content = (ContentData) item;
            itemViewHolder.view.setClickable(false);
            currentRowHolder = (ListRow) row;
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                final InlineRowPresenter.InlineViewHolder inlineViewHolder =
                        (InlineRowPresenter.InlineViewHolder) rowViewHolder;
                rowSelector.select(inlineViewHolder.inlineContainer, content,
                        itemViewHolder.view, new TileClickListener(referrer));
            }
        }
    }

    /**
     * Processes an item selection, reports the position for pagination and logs pending filter changes.
     *
     * @param itemViewHolder item view holder
     * @param item           the selected data object
     * @param rowViewHolder  row view holder
     * @param row            the row of the item
     */
    @Override
    public void onItemSelected(final Presenter.ViewHolder itemViewHolder,
                  final Object item,
                  final RowPresenter.ViewHolder rowViewHolder,
                  final Row row) {
        if (item instanceof ContentData) {
            final ContentData content = (ContentData) item;
            currentContent = content;
            // The index in the flat contentList, not the row position, is what drives pagination.
            // It is -1 for items not in the list.
            int index = contentList.indexOf(item);
            if (paginationListener != null) {
                paginationListener.onPositionChanged(index);
            }

            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                itemViewHolder.view.setClickable(true);
                rowSelector.reset();
            }

            // Selecting the item that already owns the overlay rebinds the overlay to the new view
            // holder.
            if (rowSelector.isSelected(content)) {
                onItemClicked(itemViewHolder, item, rowViewHolder, row);
            }

            if (pendingFilterRefresh) {
                final String filterPref = filterController.getFilterString();
                if (StringUtils.isNotEmpty(filterPref)) {
                    Logger.getInstance().navigationInfo
                            .resetNavigationInfo();
                    Logger.getInstance().navigationInfo.Filters = filterPref;
                    Logger.getInstance().navigationInfo.CatalogSection = "NA";
                    final Logger logger = Logger.getInstance();
                    ContentFilterSetEvent viewFilterSetEvent = new ContentFilterSetEvent();
                    logger.eventBus.events.onNext(viewFilterSetEvent);
                }
                // The flag is cleared even when no filter string exists, so each filter change
                // logs at most once.
                pendingFilterRefresh = false;
            }
        }
    }

    /**
     * Shows the empty message when no data is loaded.
     */
    public void showEmptyState() {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        AppManager.getAppComponent().getAccessibilityHelper().announceForDuration(getEmptyMessage(), 1000L);
    }

    /**
     * Implementations must use this method to declare the type of tiles to display.
     *
     * @return {@link ContentLoadRequest}
     */
    public abstract ContentLoadRequest
    createContentSource();

    /**
     * Implementations declare the referrer category used when logging tile selections.
     *
     * @return the referrer category
     */
    public abstract ContentInfo.ReferrerCategoryType getReferrerCategory();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentList = new ArrayList<ContentData>();
        localizedText = AppManager.getAppComponent().clientDictionary();
        final RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        gridPresenter = new InlineRowPresenter(pool);
        gridPresenter.horizontalSpacing = getResources()
                .getDimensionPixelSize(R.dimen.browse_all_poster_row_margin);
        gridPresenter.negativeTopPadding = R.dimen
                .tv_inline_negative_top_padding_browse_all;
        gridPresenter.visibleItems = 20;

        final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        if (filtersEnabled) {
            filterPresenter = new FilterListPresenter(filterController);
            presenterSelector.addClassPresenter(ContentRow.class, filterPresenter);
        }
        presenterSelector.addClassPresenter(ListRow.class, gridPresenter);
        cardPresenter = createCardPresenter();
        presenterSelector.addClassPresenter(ContentData.class, cardPresenter);
        PresenterRegistry.registerTypes(presenterSelector);
        // rowAdapter must exist before the filter row is inserted at index 0 and before
        // loadContent adds content rows.
        rowAdapter = new ArrayObjectAdapter(presenterSelector);
        if (filtersEnabled) {
            filterAdapter =
                    new FilterPresenter(filterController, localizedText);
            filterController.listener = this;
            final List<FilterOption> options = new ArrayList<>(java.util.Arrays.asList(filterController.ratings,
                            filterController.genres));
            options.addAll(filterController.allGenres());
            final ArrayObjectAdapter filterLine = new ArrayObjectAdapter(filterAdapter);
            if (StringUtils.isNotEmpty(options)) {
                for (FilterOption option : options) {
                    filterLine.add(option);
                }
            }
            contentRow = new ContentRow(filterLine);
            rowAdapter.add(0, contentRow);
            filterPresenter.adapter = filterAdapter;
            // Content rows start at index 1 once the filter row occupies index 0.
            rowOffset = 1;
        }

        // Loading starts in onCreate, before any view exists. The loaded callback uses emptyView
        // and the row views, which are created later.
        loadContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.module_container_layout,
                container, false);
        emptyView = (TextView) v.findViewById(R.id.no_results);
        emptyView.setText(getEmptyMessage());
        if (contentSource == null && contentList.isEmpty()) {
            showEmptyState();
        }

        // The row selector is created once and kept across view recreation. It needs
        // uiFragmentInterface and overlayController to be set before this point.
        if (rowSelector == null) {
            rowSelector = StringUtils.createRowSelector(uiFragmentInterface, overlayController, new RowSelectionListener(this));
        }

        return v;
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        setOverlayVisible(false);
        // Remove FRESCO cache while fragment destroyed
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The predicate is passed to both memory caches, which removes the matching entries from
        // each.
        imagePipeline.clearMemoryCaches();
        final FilterModel filters = filterController;
        final Subscription filterSubscription = filters.subscription;
        if (filterSubscription != null) {
            filterSubscription.unsubscribe();
        }
        // The filter subscription is cleared even when it was already null, so a later destroy
        // does not unsubscribe twice.
        filters.subscription = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (paginationListener != null) {
            paginationListener.stop();
        }
        super.onStop();
    }

    @SuppressLint ("CommitTransaction")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentManager fm = getChildFragmentManager();
        // A child already restored under this tag is reused rather than added a second time. In
        // that case the restored child is bound to this instance.
        final CatchupDetailsFragment restored = (CatchupDetailsFragment) fm.findFragmentByTag("BrowseAllFragment");
        final CatchupDetailsFragment fragment = restored != null ? restored : new CatchupDetailsFragment();
        fragment.setTitle(getTitleKey());
        browseAllFragment = fragment;
        // The listener is also set on the rows fragment if it already exists, so selections
        // reach this class.
        if (fragment.getOnItemViewClickedListener() != this) {
            fragment.setOnItemViewClickedListener(this);
        }
        final DetailsSupportFragment detailsFragment = browseAllFragment;
        detailsFragment.setOnItemViewSelectedListener(this);
        detailsFragment.setAdapter(rowAdapter);
        if (filtersEnabled) {
            // With the filter row shown, the content is offset by a dimension that leaves room
            // for it.
            browseAllFragment.contentOffsetRes = R.dimen.browse_all_and_filter_content_offset;
        }
        if (restored == null) {
            final FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.module_fragment_container,
                    browseAllFragment,
                    "BrowseAllFragment");
            transaction.commit();
        }
    }

    /**
     * Creates the card presenter used for the content rows. Override for your own implementation.
     */
    public Presenter createCardPresenter() {
        final CardViewBuilder builder = new CardViewBuilder(getLayoutType());
        builder.setRecordButtonPresenter(new
                ContentActionHandler(uiFragmentInterface, overlayController));
        final int layoutType = getLayoutType();
        // Only layout types 2 and 5 make the cards themselves focusable.
        switch (layoutType) {
            case 2:
            case 5:
                builder.focusable = true;
                break;
        }
        final BaseCardPresenter presenter = new BaseCardPresenter(builder);
        PresenterRegistry.registerPresenter(presenter);
        return presenter;
    }

    /**
     * Content rows used for horizontal carousel of filters
     */
    public class ContentRow extends ListRow {
        /**
         * Creates a new instance of this class
         *
         * @param adapter the adapter containing this row
         */
        public ContentRow(final ArrayObjectAdapter adapter) {
            super(adapter);
        }
    }
}
