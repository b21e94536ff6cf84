/*
 * Shows details for a series or for one of its episodes in a single vertical list shared with the
 * adapter. loadPage creates a SeriesDetailsLoader, shares it with an EpisodeController and starts
 * a load whose subscription is kept and cancelled in onDestroy. The SeriesDetailsView callbacks
 * then rebuild the list in place. Row 0 is a series or episode header, row 1 a season selector,
 * episode rows start at row 2, and a similar-titles carousel is appended at the end. Taps from
 * rows come back through onItemAction, which switches the header, loads another episode or season
 * through the controller, or opens popups and downloads.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.imagepipeline.request.Postprocessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.ImageData;

import app.shared.client.lib.core.ImageUtils;
import app.content.util.alerts.AlertConfig;
import app.error.NetworkErrorDialog;
import app.shared.client.lib.core.feeds.items.CarouselRowModel;
import app.shared.client.lib.core.feeds.items.SeasonSelection;
import app.shared.client.lib.core.helpers.OffsetPostprocessor;
import app.util.dictionary.ClientDictionary;
import app.di.recording.AppComponent;
import app.shared.client.lib.core.loaders.ContentItem;
import app.shared.client.lib.core.loaders.EpisodeList;
import app.shared.client.lib.core.loaders.SeasonData;
import app.shared.client.lib.core.loaders.SeriesDetails;
import app.content.util.logging.Logger;
import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import app.shared.client.lib.core.series.EpisodeController;
import app.shared.client.lib.core.series.LoadErrorAction;
import app.shared.client.lib.core.series.LoadSuccessAction;
import app.shared.client.lib.core.series.SeriesDetailsLoader;
import app.shared.client.lib.core.series.SeriesDetailsView;
import app.shared.client.lib.mobile.details.DetailsActivity;
import app.shared.client.lib.mobile.details.ErrorActionHandler;
import app.shared.client.lib.mobile.details.series.EpisodeHeaderPresenter;
import app.shared.client.lib.mobile.details.series.EpisodeItemPresenter;
import app.shared.client.lib.mobile.details.series.SeasonPresenter;
import app.shared.client.lib.mobile.details.series.SeriesHeaderPresenter;
import app.shared.client.lib.mobile.list.ItemActionListener;
import app.shared.client.lib.mobile.list.ListAdapter;
import app.shared.client.lib.mobile.list.ListItem;
import app.shared.client.lib.mobile.list.rows.episodes.EpisodeRowPresenter;
import app.shared.client.lib.mobile.list.rows.episodes.SectionHeaderPresenter;
import app.shared.client.lib.mobile.list.widgets.carousel.rows.CarouselRowPresenter;
import app.shared.client.lib.mobile.playback.DownloadHelper;
import app.shared.client.lib.mobile.playback.InlinePlayer;
import app.shared.client.lib.mobile.popups.DescriptionPopup;
import app.shared.client.lib.util.CollectionUtils;
import app.util.MessageBuilder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Details page for a series or one of its episodes.
 */
public class SeriesEpisodeDetailsActivity extends DetailsActivity implements SeriesDetailsView, ItemActionListener {

    /**
     * Log tag for this activity's debug messages.
     */
    public static final String TAG = SeriesEpisodeDetailsActivity.class.getSimpleName();

    // UI Structure
    public EpisodeHeaderPresenter detailsView;
    /**
     * Replaced on every loadPage. Its details are reused to show the series header again, so it
     * must exist before item action 1 or home on an episode page.
     */
    public SeriesDetailsLoader detailsLoader;
    public EpisodeController episodeController;
    /**
     * Holds only the latest load. onDestroy unsubscribes it so late results do not reach a
     * destroyed activity.
     */
    public Subscription subscription;
    public ListAdapter adapter;
    public List<ListItem> items;

    /**
     * Shared postprocessor applied to wallpaper and landscape backgrounds, but not to the poster
     * fallback.
     */
    public Postprocessor wallpaperPostprocessor = new OffsetPostprocessor(0, 375);

    /**
     * Resolved while the activity object is constructed, so the app component must already be
     * available at that point.
     */
    public ClientDictionary stringProvider = AppManager.getAppComponent().clientDictionary();

    @Override
    public void bindBackgroundViews() {
        if (AppManager.isLandscapeLayout()) {
            // detailsView is null while a series header is shown, because onSeriesDetailsLoaded
            // clears it. In that case the background views are left as they were.
            final EpisodeHeaderPresenter detailsView = this.detailsView;
            if (detailsView != null) {
                final EpisodeHeaderPresenter.Holder holder = detailsView.holder;
                backgroundImage = holder.wallpaper.getVisibility() == View.VISIBLE ? holder.wallpaper : (holder.landscapeImage.getVisibility() == View.VISIBLE ? holder.landscapeImage : null);
                infoPanel = holder.infoPanel;
            }
        }
        loadBackground(currentContent);
    }

    @Override
    public void onContentLoaded(ContentData data) {
        // Content and page state are updated before onDetailsChanged runs so that it sees the new
        // data.
        currentContent = data;
        pageState.update(data);
        onDetailsChanged();
    }

    @Override
    public void onItemAction(int id, Object data) {
        // Case 1 returns to the series header, hiding the info panel on tablets. Case 2 stops
        // inline playback and loads the tapped episode. Case 3 loads a newly selected season. Case
        // 4 opens the description popup. Case 5 downloads the tapped item. Other ids are ignored.
        switch (id) {
            case 1:
                if (AppManager.isTablet()) {
                    infoPanel.setVisibility(View.GONE);
                }
                onSeriesDetailsLoaded(detailsLoader.details);
                break;
            case 2:
                final InlinePlayer player = inlinePlayer;
                if (player != null) {
                    MobilePlaybackFragment fragment = player.fragment;
                    if (fragment != null) {
                        fragment.stopPlayback();
                    }
                }
                ContentData contentData = (ContentData) data;
                // refId and refType now point at the episode, so a later loadPage and the spinner
                // check in onEpisodeDetailsLoaded treat the page as an episode.
                refId = contentData.id;
                refType = contentData.refType;
                episodeController.loadEpisode(contentData);
                break;
            case 3:

                SeasonSelection selection = (SeasonSelection) data;

                // Only a real change of season triggers a load. The spinner shown here is hidden
                // again in onEpisodesLoaded.
                if (selection != null && selection.changed) {
                    showLoading(true);
                    episodeController.loadSeason(selection.season);
                }

                break;
            case 4:
                contentData = (ContentData) data;
                DescriptionPopup.INSTANCE.show(this, contentData, findViewById(R.id.main_layout));
                break;
            case 5:
                // currentContent is overwritten with the tapped item before the download starts.
                currentContent = (ContentData) data;
                DownloadHelper.download(this, currentContent);
                break;
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        // Toolbar
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.series_episode_details);

        // Common
        super.initCommon();

        // Toolbar
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("");
        }

        // RecyclerView
        getApplicationContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        items = new ArrayList<>();
        adapter = new ListAdapter<>(items, this);
        recyclerView.setAdapter(adapter);

        // Screen views are logged by hand in onSeriesDetailsLoaded and onEpisodeDetailsLoaded,
        // once currentContent is known, so getScreenName can tell a series from an episode.
        mDisableAutomaticScreenLogging = true;

        episodeController = new EpisodeController();
        // The back-reference lets the controller call the SeriesDetailsView methods on this
        // activity.
        episodeController.view = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // With no content, or on a series page, home leaves for the shows listing. On an
            // episode page it switches back to the series header and stays on this page.
            if (currentContent != null) {
                if ("series".equalsIgnoreCase(currentContent.refType)) {
                    openShowsPage();
                } else {
                    onSeriesDetailsLoaded(detailsLoader.details);
                }
            } else {
                openShowsPage();
            }
        }
        return true;
    }

    public final void openShowsPage() {
        StringBuilder builder = new StringBuilder().append(DeepLinks.getBaseUrl());
        // Same navigation as the movie page, but built with the shows path.
        ActivityNavigator.navigateWithIntent(this,
                MessageBuilder.build(this, R.string.path_shows, builder, "?", "isDeepLink=false"),
                null, -1, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, for example after playback or a download changed item
        // state.
        refreshUI(null);
    }

    @Override
    public void loadPage() {
        // Same reload guard as the movie page: nothing happens when loaded content is already
        // present.
        if (currentContent == null || !pageState.loaded) {

            if (!items.isEmpty()) {
                items.clear();
                refreshUI(null);
            }

            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Initialize Series/Episode page with refId={}, refType={}", new Object[]{refId, refType});

            // The active profile is read again on each load and passed to the loader.
            profile = AppManager.getAppComponent().profileManager().getActiveProfile();

            detailsLoader = new SeriesDetailsLoader(refId, refType, "", sourceTag, profile);
            episodeController.loader = detailsLoader;

            // Reached with a loaded page state only when currentContent is null. In that case only
            // the single content item is fetched, and the result goes straight to the controller's
            // success and error actions.
            if (pageState.loaded) {
                ContentItem.Builder builder = new ContentItem.Builder(detailsLoader.refId, detailsLoader.refType, detailsLoader.seasonId);
                builder.profile = detailsLoader.profile;

                detailsLoader.contentItem = new ContentItem(builder);

                subscription = detailsLoader.contentItem.load()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoadSuccessAction(episodeController), new LoadErrorAction(episodeController));
            } else {
                // A first load goes through the controller, which returns the subscription to
                // keep.
                subscription = episodeController.loadDetails();
            }
        }
    }

    @Override
    public void refreshUI(String message) {
        // Only notifies the adapter. Unlike the movie page it sets no title, and the message is
        // ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void setHeaderItem(ListItem item) {
        if (!items.isEmpty()) {
            // The header row is replaced in place and reported as removed and then inserted rather
            // than changed, so the new header presenter gets a fresh view.
            items.set(0, item);
            adapter.notifyItemRemoved(0);
            adapter.notifyItemInserted(0);

            recyclerView.smoothScrollToPosition(1);
            // revealHeader runs 25 ms later, after the smooth scroll to row 1 has started.
            recyclerView.postDelayed(this::revealHeader, 25);
        } else {
            // With an empty list the header simply becomes row 0.
            items.add(item);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSeriesDetailsLoaded(SeriesDetails model) {
        // The background is loaded from the model before currentContent is switched to the series.
        loadBackgroundImage(model.content);
        currentContent = model.content;
        Logger.getInstance().contentTracker.updateContentData(currentContent);

        // Logged after currentContent changes so the screen name reads "Series Details".
        logScreenView(getScreenName());

        ListItem headerData = new ListItem<>(model, new SeriesHeaderPresenter(presenterConfig));
        // Cleared so bindBackgroundViews stops reading the episode header's holder.
        detailsView = null;
        setHeaderItem(headerData);
    }

    @Override
    public String getScreenName() {
        if (currentContent == null) {
            return "";
        }

        // Compares refType case-sensitively. Any value other than "series", including null, gives
        // "Episode Details".
        return "series".equals(currentContent.refType) ? "Series Details" : "Episode Details";
    }

    @Override
    public Object getData() {
        return currentContent;
    }

    @Override
    public void onEpisodeDetailsLoaded(ContentItem itemData) {

        // The loader is only stopped here when the page is not a series.
        if (!"series".equals(refType)) {
            // For a series, the spinner is hidden later by onEpisodesLoaded or onSimilarLoaded.
            showLoading(false);
        }

        currentContent = itemData.content;
        Logger.getInstance().contentTracker.updateContentData(currentContent);
        logScreenView(getScreenName());

        // Kept in detailsView so bindBackgroundViews can find the episode header's views.
        detailsView = new EpisodeHeaderPresenter(presenterConfig);
        setHeaderItem(new ListItem<>(itemData, detailsView));

        loadBackgroundImage(currentContent);
        // Called after the header swap and background load so that it sees the new episode.
        onDetailsChanged();
    }

    @Override
    public void onEpisodesLoaded(EpisodeList episodesModel,
                  String seasonId) {

        // Stop loader.
        showLoading(false);

        // Old episode rows are removed first, and then the new ones are inserted.
        RecyclerView.Adapter adapter = this.adapter;
        if (CollectionUtils.isNotEmpty(items)) {
            if (AppManager.isTablet()) {

                ArrayList<ListItem> itemsToRemove =
                        new ArrayList<>();

                // Tablet: from row 1 onward, removes every row holding a ContentItem (an episode)
                // or a String (a section title). The removal is reported as a single range
                // starting at row 2.
                if (items.size() > 1) {
                    for (int index = 1; index < items.size(); index++) {
                        Object item = items.get(index).data;
                        if (item instanceof ContentItem || item instanceof String) {
                            itemsToRemove.add(items.get(index));
                        }
                    }
                }

                if (!itemsToRemove.isEmpty()) {
                    items.removeAll(itemsToRemove);
                    adapter.notifyItemRangeRemoved(2, itemsToRemove.size());
                }

            } else {
                // Phone: walks backward from the last row down to row 2, removing episode rows.
                // Rows 0 and 1 are kept. For example, with 5 rows, rows 4, 3 and 2 are checked,
                // and going backward keeps the lower indices valid while removing.
                int size = items.size();
                while (size > 2) {
                    size--;
                    if (items.get(size).data instanceof EpisodeRowPresenter.Row) {
                        items.remove(size);
                        adapter.notifyItemRemoved(size);
                    }
                }
            }
        }
        // Nothing is inserted when the model is null or both lists are empty. Only a debug line is
        // logged.
        if (episodesModel != null && !(episodesModel.episodes.isEmpty() && episodesModel.upcoming.isEmpty())) {

            if (AppManager.isTablet()) {

                // This local list shadows the field. It collects the rows and inserts them in one
                // batch.
                ArrayList<ListItem> items = new ArrayList<>();

                for (ContentData contentData : episodesModel.episodes) {

                    ContentItem episode = new ContentItem(contentData);
                    EpisodeItemPresenter presenter = new EpisodeItemPresenter();
                    presenter.listener = this;

                    ListItem item = new ListItem(episode, presenter);

                    items.add(item);
                }

                if (AppManager.isTablet()) {

                    if (CollectionUtils.isNotEmpty(episodesModel.upcoming)) {

                        String title = stringProvider.getString(R.string.upcoming_episodes_title);

                        ListItem item =
                                new ListItem(title, new SectionHeaderPresenter(Gravity.START | Gravity.LEFT));

                        items.add(item);
                    }
                }

                for (ContentData contentData : episodesModel.upcoming) {

                    ContentItem episode = new ContentItem(contentData);
                    EpisodeItemPresenter presenter = new EpisodeItemPresenter();
                    presenter.listener = this;

                    ListItem item = new ListItem(episode, presenter);

                    items.add(item);
                }

                // Inserting at row 2 needs at least two rows already present, otherwise addAll
                // throws IndexOutOfBoundsException.
                this.items.addAll(2, items);

                adapter.notifyItemRangeInserted(2, items.size());

            } else {
                addEpisodeRow(new ArrayList<>(episodesModel.episodes), "", 2);
                // The upcoming row goes to row 3 when an episodes row was added at 2, otherwise to
                // row 2. For example, with no episodes and 4 upcoming, the first call returns
                // early and the upcoming row takes row 2.
                addEpisodeRow(new ArrayList<>(episodesModel.upcoming),
                        stringProvider.getString(R.string.upcoming_episodes_title), CollectionUtils.isNotEmpty(episodesModel.episodes) ? 3 : 2);
            }
        } else {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "No episodes available.", new Object[0]);
        }
    }

    @Override
    public void onLoadError(Throwable throwable) {

        // When there is no diagnostic code, the dialog's code is an empty string.
        final String diagnosticCode = RestUtil.diagnosticCode(throwable);
        final String error;
        if (diagnosticCode == null) {
            error = "";
        } else {
            AlertConfig config = new AlertConfig("NET");
            // Integer.parseInt throws NumberFormatException if the diagnostic code is not numeric.
            config.code = Integer.parseInt(diagnosticCode);
            config.setCause(throwable);
            error = config.build();
        }

        String message = MessageBuilder.appendAll(new StringBuilder(), "Failed to load page with error: ", throwable).toString();

        NetworkErrorDialog.NetworkErrorDialogBuilder builder = new NetworkErrorDialog.NetworkErrorDialogBuilder(message);
        builder.setCode(error);

        // The handler receives this activity so that dialog buttons can act on the page.
        builder.actionHandler = new ErrorActionHandler(this);

        builder.show(this);

    }

    @Override
    public void onSimilarLoaded(List<ContentData> similarSeries) {
        // Stop loader.
        showLoading(false);
        // The carousel is appended after every other row, with showAll set and the page's source
        // tag attached.
        if (CollectionUtils.isNotEmpty(similarSeries)) {

            String title = stringProvider.getString(R.string.you_might_like_title);

            CarouselRowModel item =
                    new CarouselRowModel(title, "", "", similarSeries, "");
            item.showAll = true;
            item.sourceTag = sourceTag;

            ListItem listItem =
                    new ListItem<>(item, new CarouselRowPresenter<>(false));

            items.add(listItem);

            int positionStart = items.size() - 1;
            // The inserted row's index is size minus one, because it was added at the end.
            adapter.notifyItemInserted(positionStart);
        }
    }

    @Override
    public void onSeasonsLoaded(SeasonData season, EpisodeList episodes) {
        // The season selector is added at row 1 only when the season has past or upcoming
        // episodes. Inserting there needs the header row to exist already.
        if (episodes != null && (CollectionUtils.isNotEmpty(episodes.upcoming) || CollectionUtils.isNotEmpty(episodes.episodes))) {
            int positionStart = 1;
            SeasonPresenter presenter = new SeasonPresenter();
            presenter.listener = this;
            ListItem item =
                    new ListItem<>(season, presenter);
            items.add(positionStart, item);
            adapter.notifyItemInserted(positionStart);
        }
    }

    public final void addEpisodeRow(List<ContentData> episodes, String rowTitle, int positionStart) {

        // Null or empty lists add nothing, which lets callers pass upcoming episodes without
        // checking.
        if (CollectionUtils.isEmpty(episodes)) {
            return;
        }

        // One presenter is shared by every episode in the row. Its listener sends taps to
        // onItemAction.
        EpisodeItemPresenter presenter = new EpisodeItemPresenter();
        presenter.listener = this;

        ArrayList<ContentItem> episodesItems = new ArrayList<>();

        for (ContentData episode : episodes) {
            episodesItems.add(new ContentItem(episode));
        }

        EpisodeRowPresenter.Row episodeData = new EpisodeRowPresenter.Row(
                episodesItems
                , rowTitle
                , presenter
                , this);

        ListItem listItem =
                new ListItem<>(episodeData, new EpisodeRowPresenter());

        // The whole list becomes a single horizontal row inserted at positionStart.
        items.add(positionStart, listItem);
        adapter.notifyItemRangeInserted(positionStart, 1);
    }

    public final void loadBackgroundImage(final ContentData item) {
        // Only tablets get this background, and backgroundImage must be set there.
        if (!AppManager.isTablet()) return;

        ImageData image = ImageUtils.findImage("wallpaper", item);
        // Tries the wallpaper image first, then the item's landscape images, then the poster. If
        // none is found, the background view is left unchanged.
        if (image != null) {

                backgroundImage.setVisibility(View.VISIBLE);

                // The width and height are passed as integer resource ids.
                FrescoImage.Builder builder = new FrescoImage.Builder(backgroundImage);
                builder.setImageData(image);
                builder.setSize(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height);
                builder.aspect = FrescoImage.ImageAspect.WALLPAPER;
                builder.postprocessor = this.wallpaperPostprocessor;
                builder.load();

        } else {
            // No Wallpaper: use the landscape image when available.
            if (CollectionUtils.hasItems(item.images)) {

                backgroundImage.setVisibility(View.VISIBLE);

                FrescoImage.Builder builder = new FrescoImage.Builder(backgroundImage);
                // The image is taken from the content item itself rather than from a specific
                // ImageData entry.
                builder.setContent(item);
                builder.setSize(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
                builder.postprocessor = wallpaperPostprocessor;
                builder.load();

            } else {
                //For other cases, try to get the poster image
                //and set it as the background image.

                ImageData posterImage = ImageUtils.findImage("poster", item);
                if (posterImage != null) {

                    backgroundImage.setVisibility(View.VISIBLE);

                    FrescoImage.Builder builder = new FrescoImage.Builder(backgroundImage);
                    // The poster is loaded without the wallpaper aspect or the postprocessor.
                    builder.setImageData(posterImage);
                    builder.setSize(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
                    builder.load();
                }
            }
        }
    }
}
