/*
 * Turns MovieLoader results into the movie page's list: onMovieLoaded replaces the list with the
 * header, onExtrasLoaded appends a carousel row, and the load callbacks drive the loading
 * indicator and the error dialog. It reaches the page by casting view to MovieDetailsActivity, so
 * the view must be that activity.
 */
package app.shared.client.lib.mobile.details.movie;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.details.MovieDetailsActivity;

import java.util.List;

import app.content.util.logging.Logger;
import app.error.NetworkErrorDialog;
import app.shared.client.lib.core.CoreTags;
import app.shared.client.lib.core.feeds.items.CarouselRowModel;
import app.shared.client.lib.core.loaders.MovieLoader;
import app.shared.client.lib.mobile.details.ErrorActionHandler;
import app.shared.client.lib.mobile.list.ListItem;
import app.shared.client.lib.mobile.list.widgets.carousel.rows.CarouselRowPresenter;
import app.util.MessageBuilder;

/**
 * Fills the movie details page: the movie's header once it is loaded, then a row of its extras;
 * a failed load shows the network error with retry.
 */
public class MovieDetailsPresenter {
    public MovieDetailsView view;
    public MovieLoader loader;

    private MovieDetailsActivity page() {
        // Throws ClassCastException if view is any other MovieDetailsView.
        return (MovieDetailsActivity) view;
    }

    /** The movie is loaded: it becomes the page's item and its header the first row. */
    public void onMovieLoaded() {
        MovieDetailsActivity page = page();
        ContentData movie = loader.content;
        page.currentContent = movie;
        // Keeps the saved state in step with the shown movie; a null movie marks the page as not
        // loaded.
        page.pageState.update(movie);
        page.views = new MovieHeaderPresenter(page.presenterConfig);
        // Clearing first makes a reload replace the list instead of adding a second header.
        page.items.clear();
        page.items.add(new ListItem<>(movie, page.views));
        page.refreshUI(null);
        page.onDetailsChanged();
        page.logScreenView(page.getScreenName());
    }

    /** The extras, as a row under the header; none adds nothing. */
    public void onExtrasLoaded(List<ContentData> extras) {
        MovieDetailsActivity page = page();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        CarouselRowModel row = new CarouselRowModel(
                AppManager.getAppComponent().clientDictionary().getString(R.string.movie_extras_title), "", "", extras, "");
        row.sourceTag = loader.sourceTag;
        CarouselRowPresenter<ContentData> presenter = new CarouselRowPresenter<>(true);
        presenter.config = page.presenterConfig;
        page.items.add(new ListItem<>(row, presenter));
        // Notifies only the appended last position; a later onMovieLoaded clears the list and
        // drops this row.
        page.adapter.notifyItemInserted(page.items.size() - 1);
    }

    public void onLoadStarted() {
        page().showLoading(true);
    }

    public void onLoadFinished() {
        page().showLoading(false);
    }

    /** The movie could not be loaded: the network error, whose retry loads the page again. */
    public void onLoadFailed(Throwable error) {
        MovieDetailsActivity page = page();
        page.showLoading(false);
        Logger.getInstance().log(CoreTags.TAG, EventConstants.LogLevel.ERROR, "Movie {} failed to load: {}", loader.refId, error);
        NetworkErrorDialog.NetworkErrorDialogBuilder builder = new NetworkErrorDialog.NetworkErrorDialogBuilder(
                MessageBuilder.appendAll(new StringBuilder(), "Failed to load page with error: ", error).toString());
        // When the error carries a diagnostic code, it is parsed as an integer and attached to the
        // dialog through an alert config of type NET.
        String diagnosticCode = com.symerex.client.rest.RestUtil.diagnosticCode(error);
        if (diagnosticCode != null) {
            app.content.util.alerts.AlertConfig config = new app.content.util.alerts.AlertConfig("NET");
            config.code = Integer.parseInt(diagnosticCode);
            config.setCause(error);
            builder.setCodeFrom(config);
        }
        // Its retry calls loadPage; closing finishes the page only when no movie is shown yet.
        builder.actionHandler = new ErrorActionHandler(page);
        builder.show(page);
    }
}
