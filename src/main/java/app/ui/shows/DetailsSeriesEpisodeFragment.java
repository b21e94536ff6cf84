/*
 * Shows a series or episode details screen as stacked rows held in a sparse adapter under fixed
 * keys: 0 is the top item, 1 the seasons row, 2 the content episodes, 3 the upcoming episodes, 4
 * related content and 5 a bottom placeholder. initData starts the DetailsLoader, which calls back
 * into this fragment to fill the rows. onEpisodesLoaded builds the seasons row, onDetailsLoaded
 * fills or clears the two episode rows, onRelatedLoaded fills the related row, and addRow sets the
 * top item and hides the spinner. Key handling steers DPAD focus around the seasons row and the
 * placeholder, and content clicks open a new fragment and log navigation details.
 */
package app.ui.shows;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.util.NetworkUtil;

import app.util.dictionary.ClientDictionary;
import app.client.core.tv.common.details.ContentResult;
import app.client.core.tv.common.details.ContentSet;
import app.tv.presenters.EpisodeItem;
import app.model.SeriesItem;
import app.error.ErrorDialogAction;
import app.error.NetworkErrorDialog;
import app.content.util.alerts.AlertConfig;
import app.client.core.tv.common.loader.DetailsLoader;
import app.client.core.tv.common.loader.DetailsParams;
import app.client.core.tv.common.loader.DetailsView;
import app.content.util.logging.Logger;
import app.logo.ChannelLogoLoader;
import app.client.core.tv.common.model.series.Episode;
import app.client.core.tv.common.rows.ScreenItem;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import e.a.a.a.a.browse.ContentActionListener;
import app.client.core.tv.ui.base.BaseDetailsFragment;
import app.recording.ui.ContentActionHandler;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;
import app.tv.presenters.BaseCardPresenter;
import app.tv.presenters.CardViewBuilder;
import app.tv.presenters.InlineRowPresenter;
import app.tv.presenters.PlaceholderItem;
import app.tv.presenters.PosterRowItem;
import app.tv.presenters.SeparatorPresenter;
import app.tv.presenters.lists.DetailsCallback;
import app.tv.presenters.lists.EpisodeCardPresenter;
import app.tv.presenters.lists.EpisodeInlineInfoPresenter;
import app.tv.presenters.lists.HeaderEventListener;
import app.tv.presenters.lists.SeasonHeaderPresenter;
import app.tv.presenters.lists.SeriesRowPresenter;
import app.client.tv.platform.ui.util.Constants;
import app.util.MessageBuilder;

import java.util.List;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.SparseArrayObjectAdapter;

/**
 * A fragment which displays the details of a series or of one of its episodes.
 * <p/>
 * It shows the selected series or episode at the top, and user selectable rows of seasons and episodes below.
 */
public class DetailsSeriesEpisodeFragment extends BaseDetailsFragment implements DetailsView, SeasonHeaderPresenter.SelectionState, DetailsCallback, HeaderEventListener {

    /**
     * Builds the season entries of the seasons row; this fragment is its header, click and
     * selection-state listener.
     */
    public SeasonHeaderPresenter posterPresenter;
    /**
     * Registered for EpisodeRow in the presenter selector, so it draws both the content and
     * upcoming episode rows.
     */
    public InlineRowPresenter seriesRowPresenter;
    /**
     * Card presenter shared by the adapters of the content and upcoming rows.
     */
    public EpisodeCardPresenter rowPresenter;

    /**
     * Keys 0 to 5 fix each row's order; clearing a key removes only that row and leaves the others
     * in place.
     */
    public SparseArrayObjectAdapter rowsAdapter;

    // placeholder item at the bottom of the rows
    public PlaceholderItem placeholder = new PlaceholderItem();

    /**
     * Seasons row at key 1; it stays null until onEpisodesLoaded finds content or upcoming
     * episodes.
     */
    public ListRow episodesRow;
    /**
     * Kept so refreshRows can rebind them; each is null while its key is cleared.
     */
    public EpisodeRow contentRow;
    public EpisodeRow upcomingRow;

    /**
     * Name of the season to focus; onDetailsLoaded takes it from the loader, and onEpisodesLoaded
     * uses the first season name when it is still empty.
     */
    public String focusTitle;

    public DetailsLoader loader;

    /**
     * Set by initData and cleared by the first updateContentInfo call that follows, so the content
     * info is logged once per load.
     */
    public boolean dataRequested;

    /**
     * Built in onCreate and shared with the loader; episodeItem being set means an episode, not a
     * series, is shown.
     */
    public DetailsParams detailsParams;

    public ClientDictionary dictionary = AppManager.appComponent.getDictionary();

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Applies only when the seasons row holds exactly one entry, so that row is never focused.
        if (event.getAction() == KeyEvent.ACTION_DOWN && episodesRow != null && episodesRow.getAdapter().size() == 1) {
            // With a single season, DPAD down on the top row jumps to row 2, and DPAD up on row 2
            // (while the inline panel is hidden) jumps back to the top row.
            if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                // Selection positions count adapter rows, not sparse keys.
                RowsSupportFragment rowSupport = rowsFragment;
                if (rowSupport.getSelectedPosition() == 0) {
                    rowSupport.setSelectedPosition(2, true);
                    return true;
                }
            }

            if (!inlinePanel.isShowing() && KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                RowsSupportFragment rowSupport = rowsFragment;
                if (rowSupport.getSelectedPosition() == 2) {
                    rowSupport.setSelectedPosition(0, true);
                    return true;
                }
            }
        }

        // On the second to last row, DPAD down is consumed so focus does not move onto the last row.
        int lastRow = rowsAdapter.size() - 1;
        // Example: rows at keys 0, 1, 2 and 5 give size 4 and lastRow 3, so DPAD down on position
        // 2 is consumed and the placeholder is never focused.
        if (rowsFragment.getSelectedPosition() == lastRow - 1) {
            if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                return true;
            }
        }

        // The base handler still runs, but the event is reported as not consumed.
        super.onKeyDown(event);
        return false;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // back closes the inline panel while it is visible
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inlinePanel.isShowing()) {
            // Resetting after hiding keeps stale state out of the next time the panel opens.
            inlinePanel.hide();
            inlinePanel.reset();
            return true;
        }
        return super.handleKeyEvent(event);
    }

    @Override
    public void onScreenResumed() {
        // reload the selected episode's content while the top row is selected
        EpisodeItem episodeItem = detailsParams.episodeItem;
        ContentData data = null;
        // With no episode item, such as a series screen, nothing is reloaded.
        if (episodeItem != null) {
            data = episodeItem.contentData;
        }

        // Only reloads while the top row is focused.
        if (data != null && rowsFragment.getSelectedPosition() == 0) {
            loader.loadContent(data);
        }
        if (inlinePanel.isShowing()) {
            inlinePanel.refresh();
        }
    }

    @Override
    public void onDetailsLoaded(ContentSet contentSet, String initialFocus) {
        focusTitle = initialFocus;
        // refresh the items of the seasons row
        ListRow episodesRow = this.episodesRow;
        if (episodesRow != null) {
            // Rebinding every season entry lets each redraw against the new focus title.
            ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) episodesRow.getAdapter();
            arrayObjectAdapter.notifyArrayItemRangeChanged(0, arrayObjectAdapter.size());
        }

        // create content and upcoming episodes rows if available and make them visible. hide any
        // rows that are not available.
        if (StringUtils.hasItems(contentSet.contentList)) {
            // A new adapter and row replace the old ones instead of editing them in place.
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(rowPresenter);
            adapter.addAll(0, contentSet.contentList);
            contentRow = new EpisodeRow(adapter);
            rowsAdapter.set(2, contentRow);
        } else {
            contentRow = null;
            // No content episodes removes key 2 and nulls contentRow so refreshRows skips it.
            rowsAdapter.clear(2);
        }

        if (StringUtils.hasItems(contentSet.upcomingList)) {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(rowPresenter);
            adapter.addAll(0, contentSet.upcomingList);
            upcomingRow = new EpisodeRow(adapter);

            // The same dictionary is also held in the dictionary field; this local lookup repeats
            // it.
            ClientDictionary resources = AppManager.appComponent.getDictionary();
            // The header text doubles as the accessible description, with the heading label added.
            String upcomingEpisodesText = resources.getString(R.string.upcoming_episodes_title);
            // add the accessibility heading text to the header description
            HeaderItem u = new HeaderItem(upcomingEpisodesText);
            u.setContentDescription(StringUtils.formatAccessibilityText(upcomingEpisodesText, resources.getString(R.string.accessibility_heading)));
            upcomingRow.setHeaderItem(u);

            rowsAdapter.set(3, upcomingRow);
        } else {
            // Same clearing as key 2 for the upcoming row.
            rowsAdapter.clear(3);
            upcomingRow = null;
        }
    }

    @Override
    public void onRefresh(boolean refreshing) {
        // The refreshing flag is ignored; all rows go and the whole load runs again.
        rowsAdapter.clear();
        initData();
    }

    @Override
    public String getTitle() {
        // A set episode item switches the title from the series label to the episode label.
        String title = "Series Details";
        if (detailsParams.episodeItem != null) {
            title = "Episode Details";
        }
        return title;
    }

    @Override
    public ObjectAdapter createAdapter() {
        PresenterSelector presenter = createPresenterSelector();
        // The shared setup runs on the selector before the sparse adapter is built on it.
        Constants.setupPresenterSelector(presenter);

        rowsAdapter = new SparseArrayObjectAdapter(presenter);

        return rowsAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parameters come from the fragment's ids and the current category id; the loader reads
        // them through its params field.
        loader = new DetailsLoader();

        String categoryId = AppManager.appComponent.getCategoryProvider().getCategoryId();
        detailsParams = new DetailsParams(contentId, seriesId, seasonId, networkId, categoryId);
        loader.params = detailsParams;

        // action handler used by the presenters of this fragment
        actionHandler = new ContentActionHandler(navigationHost, flowRouter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attached here so loader callbacks reach this fragment once the view exists.
        loader.view = this;

        posterPresenter = new SeasonHeaderPresenter(dictionary);
        posterPresenter.headerListener = this;
        posterPresenter.clickListener = this;
        posterPresenter.selectionState = this;

        // Uses the actionHandler built in onCreate, so onCreate must have run first.
        rowPresenter = new EpisodeCardPresenter(actionHandler);
        rowPresenter.eventListener = this;

        seriesRowPresenter = new InlineRowPresenter();
        // Spacing comes from the same dimension used for the poster rows.
        seriesRowPresenter.horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.poster_row_margin);

        return inflater.inflate(R.layout.tv_simple_details_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled and released before the base teardown.
        loader.cancel();
        loader.release();

        super.onDestroy();
    }

    @Override
    public PresenterSelector createPresenterSelector() {
        ClassPresenterSelector selector = new ClassPresenterSelector();

        // ClassPresenterSelector matches an item's own class first, so EpisodeRow gets
        // seriesRowPresenter while other ListRow items, such as the seasons row, get the plain
        // ListRowPresenter.
        selector.addClassPresenter(SeriesItem.class, new SeriesRowPresenter(((FragmentNavigator) navigationHost).mContext, actionHandler, presenterConfig, false));
        selector.addClassPresenter(EpisodeItem.class, new EpisodeInlineInfoPresenter(((FragmentNavigator) navigationHost).mContext, actionHandler, presenterConfig, false));
        selector.addClassPresenter(EpisodeRow.class, seriesRowPresenter);
        // Zoom factor 0 turns focus zoom off and false disables the focus dimmer.
        selector.addClassPresenter(ListRow.class, new ListRowPresenter(0, false));
        int rowMargin = getContext().getResources().getDimensionPixelSize(R.dimen.poster_row_margin);
        InlineRowPresenter posterRowPresenter = new InlineRowPresenter();
        posterRowPresenter.horizontalSpacing = rowMargin;
        selector.addClassPresenter(PosterRowItem.class, posterRowPresenter);
        selector.addClassPresenter(PlaceholderItem.class, new SeparatorPresenter());

        return selector;
    }

    @Override
    public ContentActionListener createActionListener() {
        return new ContentActionListener() {
            @Override
            public RowsSupportFragment getRowsFragment() {
                return rowsFragment;
            }

            @Override
            public void refreshRows() {
                // notify the content and upcoming rows that all their items changed
                if (contentRow != null) {
                    // Notifying the full range rebinds every card, for instance after a recording
                    // action changes its state.
                    ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) contentRow.getAdapter();
                    arrayObjectAdapter.notifyArrayItemRangeChanged(0, arrayObjectAdapter.size());
                }

                if (upcomingRow != null) {
                    ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) upcomingRow.getAdapter();
                    arrayObjectAdapter.notifyArrayItemRangeChanged(0, arrayObjectAdapter.size());
                }
            }

            @Override
            public void onContentClicked(ContentData data) {
                Bundle args = new Bundle();
                // The network logo name is passed on only when one resolves for this content and
                // network id.
                String logo = ChannelLogoLoader.resolveLogoName(data, networkId);
                if (logo != null) {
                    args.putString("network", logo);
                }
                // The new fragment replaces this screen before the click is logged.
                BaseTvFragment fragment = ((FragmentNavigator) navigationHost).createFragment(data, args);

                ((FragmentNavigator) navigationHost).replaceUiFragment(fragment);

                // log the position of the selected card
                ListRow row = selectedRow;
                // Position of the clicked card within the currently selected row.
                int cardPosition = Constants.getItemPosition(data, row);

                // Reset first so fields from an earlier tile are not carried over.
                Logger.getInstance().navigationInfo.resetNavigationInfo();
                Logger.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(data);
                Logger.getInstance().navigationInfo.TileName = data.title;
                Logger.getInstance().navigationInfo.ItemPosition = String.valueOf(cardPosition);

                Logger.getInstance().contentInfo.fillTileSelectedContentInfo(data);
                // Related-content tiles are also tagged as recommendations.
                if (data.dataSourceType == ContentDataSource.Type.RELATED_CONTENT) {
                    Logger.getInstance().contentInfo.update(data, "Recommendation Tile");
                }
            }

            @Override
            public Object get() {
                return rowsFragment;
            }
        };
    }

    @Override
    public ContentData resolveEpisode(ContentData data) {
        // for an episode, use the selected episode's content data when there is one
        if (data.contentType == ContentData.ContentType.EPISODE && detailsParams.episodeSelection != null && detailsParams.episodeSelection.contentData != null) {
            // Example: an EPISODE item with a selection that carries content data resolves to that
            // data; series items or a missing selection return the input unchanged.
            data = detailsParams.episodeSelection.contentData;
        }

        return data;
    }

    /**
     * Item updates need no handling on this screen.
     */
    @Override
    public void onItemUpdated(ContentData content) {
    }

    @Override
    public void onSeriesSelected(SeriesItem selected) {
        // The series becomes the top row, then its content is logged.
        addRow(selected);
        updateContentInfo(selected.content);
    }

    @Override
    public void onEpisodeItem(EpisodeItem item) {
        addRow(item);
        updateContentInfo(item.contentData);
    }

    /**
     * Stores the selected content and, after a data request, updates the logged content info.
     */
    public final void updateContentInfo(ContentData contentData) {
        // Stored even when null; only the rest needs content.
        selectedContent = contentData;
        if (selectedContent == null) {
            return;
        }

        currentContent = contentData;

        // Only the first selection after a load logs content info, because the flag is cleared
        // here.
        if (dataRequested) {
            dataRequested = false;

            Logger.getInstance().contentInfo.update(selectedContent, "");

            if (getArguments() != null) {
                String recId = getArguments().getString("recordingid");
                String recType = "";
                // Recording data types win over the catchup argument; otherwise the type stays
                // empty.
                if (dataType == ContentData.Type.INDIVIDUAL_RECORDING || dataType == ContentData.Type.SERIES_RECORDING) {
                    recType = "recording";
                } else if ("catchup".equals(getArguments().getString("recordingtype"))) {
                    recType = "catchup";
                }

                Logger.getInstance().contentInfo.update(recId, false, recType, "NA", "");
            }
        }
    }

    @Override
    public void onEpisodesLoaded(ContentResult contentResults, ContentSet contentSet) {
        List<Episode> episodes = contentResults.getEpisodes();

        // The seasons row is built only if at least one episode list has items; otherwise key 1
        // keeps its old row.
        if (StringUtils.hasItems(contentSet.contentList) || StringUtils.hasItems(contentSet.upcomingList)) {
            ArrayObjectAdapter seasonRowAdapter = new ArrayObjectAdapter(posterPresenter);
            if (StringUtils.hasItems(episodes)) {
                for (Episode episode : episodes) {
                    // An empty season name is replaced in place with the full episodes title.
                    if (episode.name.isEmpty()) {
                        String fullEpisodesTitle = dictionary.getString(R.string.full_episodes_title);
                        episode.name = fullEpisodesTitle;
                    }
                    seasonRowAdapter.add(seasonRowAdapter.size(), episode);
                }
            } else {
                // With no season data a single default entry stands in, so the row always has at
                // least one entry.
                String fullEpisodesTitle = dictionary.getString(R.string.full_episodes_title);
                Episode season = new Episode(fullEpisodesTitle, 0, false);
                seasonRowAdapter.add(seasonRowAdapter.size(), season);
            }
            episodesRow = new ListRow(seasonRowAdapter);
            rowsAdapter.set(1, episodesRow);

            // A focus title already set is kept; otherwise the first season is focused.
            if (StringUtils.isNotEmpty(episodes) && StringUtils.isEmpty(focusTitle)) {
                focusTitle = episodes.get(0).name;
            }
        }

        // Both episode rows are always removed here; onDetailsLoaded adds them back when they have
        // items.
        rowsAdapter.clear(2);
        rowsAdapter.clear(3);
    }

    @Override
    public void showError(Throwable cause) {
        // network error dialog buttons
        NetworkErrorDialog.RetryListener retryListener = new NetworkErrorDialog.RetryListener() {
            @Override
            public void onRetry() {
                // clear the rows and load again
                rowsAdapter.clear();
                // Retrying reloads straight away, without the network check and spinner of
                // initData.
                loader.load();
            }

            @Override
            public void onCancel() {
                // Cancel leaves the screen by popping this fragment when a navigator exists.
                NavigationHost navigator = navigationHost;
                if (navigator != null) {
                    ((FragmentNavigator) navigator).popFragment(true);
                }
            }
        };

        NetworkErrorDialog.NetworkErrorDialogBuilder builder = new NetworkErrorDialog.NetworkErrorDialogBuilder(StringUtils.concat(" error: ", cause));
        String errorCode = "";
        // A diagnostic code turns into a formatted error code for the message; without one the
        // message text stays empty.
        String responseCode = RestUtil.diagnosticCode(cause);
        if (responseCode != null) {
            AlertConfig configuration = new AlertConfig("NET");
            configuration.code = Integer.parseInt(responseCode);
            configuration.setCause(cause);
            errorCode = configuration.build();
        }

        builder.setMessageText(errorCode);
        builder.actionHandler = new ErrorDialogAction(retryListener);
        builder.cause = cause;
        // The dialog is given the context for its network check before it is shown.
        builder.setNetworkCheck(getContext());
        builder.showDefault();
    }

    public final void initData() {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
        // With no network the dialog appears and no load starts, so dataRequested stays unchanged.
        if (!networkAvailable) {
            Logger.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "DetailsSeriesEpisodeFragment initData() network not available", new Object[0]);
            showNetworkErrorDialog("DetailsSeriesEpisodeFragment: no network available");
            return;
        }

        // mark the request so the next selected content updates the logged content info
        dataRequested = true;
        // The spinner is shown after the load starts and hidden by addRow once a top item arrives.
        loader.load();
        ((TvControllerFragment) flowRouter).showSpinner();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load data only when no rows exist yet
        if (rowsAdapter.size() == 0) {
            // Rows still present when the view is created again are kept and not reloaded.
            initData();
        }
    }

    @Override
    public void onRelatedLoaded(List<ContentData> related) {
        // Related content goes into key 4; an empty or missing list clears that slot.
        if (StringUtils.isNotEmpty(related)) {
            CardViewBuilder builder = new CardViewBuilder(2);
            // The record-button handler is a new instance, not the fragment's actionHandler.
            builder.setRecordButtonPresenter(new ContentActionHandler(navigationHost, flowRouter));

            BaseCardPresenter presenter = new BaseCardPresenter(builder);
            rowsAdapter.set(4, StringUtils.toRow(related, presenter));
        } else {
            rowsAdapter.clear(4);
        }
    }

    /**
     * A row of episode cards.
     */
    public class EpisodeRow extends ListRow {
        /**
         * A separate subclass so the presenter selector can give episode rows their own presenter.
         */
        public EpisodeRow(ObjectAdapter adapter) {
            super(adapter);
        }
    }

    public final void addRow(ScreenItem row) {
        FlowRouter controller = flowRouter;
        // The spinner from initData is hidden once the top item is ready.
        if (controller != null) {
            ((TvControllerFragment) controller).hideSpinner();
        }
        // set the top row
        rowsAdapter.set(0, row);
        // placeholder item at the bottom
        rowsAdapter.set(5, placeholder);
    }
}
