/*
 * Shows a movie's details page. onCreate sets up the layout, the toolbar, a vertical RecyclerView
 * whose adapter wraps the items list, and a MovieDetailsPresenter that points back at this
 * activity. loadPage builds a MovieLoader, gives it to the presenter and runs the load on an io
 * thread, then fetches extras unless LoadPolicy says to skip them. Each result is handed to a
 * presenter-bound action on the main thread, and the final outcome goes to a
 * MovieDetailsSubscriber. loadPage relies on items, adapter and presenter, so onCreate must run
 * first.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.shared.client.lib.core.CoreTags;
import app.shared.client.lib.core.helpers.LoadPolicy;
import app.shared.client.lib.core.loaders.MovieLoader;
import app.content.util.logging.Logger;
import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import app.shared.client.lib.mobile.details.DetailsActivity;
import app.shared.client.lib.mobile.details.movie.MovieDetailsPresenter;
import app.shared.client.lib.mobile.details.movie.MovieDetailsSubscriber;
import app.shared.client.lib.mobile.details.movie.MovieDetailsView;
import app.shared.client.lib.mobile.details.movie.MovieExtrasAction;
import app.shared.client.lib.mobile.details.movie.MovieExtrasFallback;
import app.shared.client.lib.mobile.details.movie.MovieExtrasSource;
import app.shared.client.lib.mobile.details.movie.MovieHeaderPresenter;
import app.shared.client.lib.mobile.details.movie.MovieLoadedAction;
import app.shared.client.lib.mobile.list.ItemActionListener;
import app.shared.client.lib.mobile.list.ListAdapter;
import app.shared.client.lib.mobile.list.ListItem;
import app.shared.client.lib.mobile.playback.DownloadHelper;
import app.shared.client.lib.mobile.popups.DescriptionPopup;
import app.util.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Details page for a movie.
 */
public class MovieDetailsActivity extends DetailsActivity implements MovieDetailsView, ItemActionListener {

    // UI Structure
    public MovieDetailsPresenter presenter;
    /**
     * Header presenter whose holder supplies the background image and info panel in landscape
     * layouts.
     */
    public MovieHeaderPresenter views;
    /**
     * The most recent loader built by loadPage, shared with the presenter. Each reload replaces
     * it.
     */
    public MovieLoader loader;
    public ListAdapter adapter;
    /**
     * This is the same list instance the adapter was built with, so it is changed in place and
     * each change is followed by an adapter notify call.
     */
    public List<ListItem> items;

    @Override
    public void bindBackgroundViews() {
        if (AppManager.isLandscapeLayout()) {
            final MovieHeaderPresenter.Holder holder = views.holder;
            // Prefers the wallpaper, then the landscape image, depending on which one is visible.
            // If neither is visible, backgroundImage ends up null.
            backgroundImage = holder.wallpaper.getVisibility() == View.VISIBLE ? holder.wallpaper : (holder.landscapeImage.getVisibility() == View.VISIBLE ? holder.landscapeImage : null);
            infoPanel = holder.infoPanel;
        }
        // Runs in every orientation, using whatever background views the base class already holds
        // in portrait.
        loadBackground(currentContent);
    }

    @Override
    public void onItemAction(int id, Object data) {

        // Id 4 casts data to ContentData, so any other payload throws ClassCastException. Id 5
        // downloads currentContent and ignores data. Any other id does nothing.
        if (id == 4) {
            ContentData contentData = (ContentData) data;
            DescriptionPopup.INSTANCE.show(this, contentData, findViewById(R.id.main_layout));
            logScreenView("Full Movie Description");
        } else if (id == 5) {
            DownloadHelper.download(this, currentContent);
        }

    }

    @Override
    public void setToolbarTitle(String title) {
        // Toolbar
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is hidden and made transparent, but onOptionsItemSelected still reacts
            // to the home id.
            actionBar.setHomeAsUpIndicator(R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initCommon and before recyclerView is used below.
        setContentView(R.layout.movie_details);

        // Common
        super.initCommon();

        // Toolbar
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The title stays empty until refreshUI sets it from the loaded content.
            actionBar.setTitle("");
        }

        //  RecyclerView
        getApplicationContext();
        // recyclerView is inherited and is used only after setContentView and initCommon have run.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.items = new ArrayList<>();
        this.adapter = new ListAdapter<>(this.items, this);
        this.recyclerView.setAdapter(this.adapter);

        presenter = new MovieDetailsPresenter();
        // The back-reference must be set before loadPage subscribes actions bound to this
        // presenter.
        presenter.view = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            StringBuilder builder = new StringBuilder().append(DeepLinks.getBaseUrl());
            // Builds the movies listing URL from the deep-link base URL, the movies path and
            // "?isDeepLink=false". FLAG_ACTIVITY_CLEAR_TOP is added to the intent.
            ActivityNavigator.navigateWithIntent(this,
                    MessageBuilder.build(this, R.string.path_movies, builder, "?", "isDeepLink=false"),
                    null, -1, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Returns true for every menu item, so no selection falls through to the superclass.
        return true;
    }

    @Override
    public void loadPage() {
        // Reloads only when there is no content or the page state is not loaded. Otherwise the
        // call does nothing and no refetch happens.
        if (currentContent == null || !pageState.loaded) {

            // Stale rows are cleared and the adapter is notified before the new load starts.
            if (!items.isEmpty()) {
                items.clear();
                refreshUI(null);
            }

            Logger.getInstance().log(CoreTags.TAG, EventConstants.LogLevel.DEBUG, "Initialize Movie page with refId={}, refType={}", new Object[]{refId, refType});
            MovieLoader.Builder builder = new MovieLoader.Builder(refId, refType, null, false, 12);
            builder.sourceTag = sourceTag;

            loader = new MovieLoader(builder);

            presenter.loader = loader;
            // If the movie load fails, the extras step is skipped and the error reaches
            // MovieDetailsSubscriber. If extras fail, the error goes to MovieExtrasFallback and
            // onErrorComplete swallows it, so the page still completes. The returned subscription
            // is not stored.
            loader.load()
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .doOnCompleted(new MovieLoadedAction(presenter))
                     .andThen(LoadPolicy.skipExtras() ? Completable.complete()
                             : Single.fromCallable(new MovieExtrasSource(presenter))
                                     .subscribeOn(Schedulers.io())
                                     .observeOn(AndroidSchedulers.mainThread())
                                     .doOnSuccess(new MovieExtrasAction(presenter))
                                     .doOnError(MovieExtrasFallback.INSTANCE)
                                     .toCompletable()
                                     .onErrorComplete())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new MovieDetailsSubscriber(presenter));
        }
    }

    @Override
    public void refreshUI(String message) {
        // The title is only set once content exists. The message argument is ignored.
        if (currentContent != null) {
            setPageTitle(currentContent.title);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getScreenName() {
        return "Movie Details";
    }

    @Override
    public Object getData() {
        // Null until content has been loaded.
        return currentContent;
    }

}
