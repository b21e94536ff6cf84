/*
 * Shows the playback options list for one content item. The list model is the injected start-over
 * option when one is present, otherwise a PlaybackOptionsModel built from the fragment's content
 * data. Row presenters are registered for PlaybackOptionItem and EpisodeItem, and each is told
 * whether start-over is offered.
 */
package app.loading;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import app.analytics.AnalyticsTracker;
import app.content.util.logging.Logger;
import app.options.model.OptionModel;
import app.options.model.PlaybackOptionsModel;
import app.tv.options.BaseOptionsFragment;
import app.tv.options.OptionsHeaderPresenter;
import app.tv.presenters.EpisodeItem;
import app.tv.presenters.PlaybackOptionItem;

public class PlaybackOptionsFragment extends BaseOptionsFragment {
    /**
     * Injected by PlaybackOptionsOverlayFragment before the fragment is attached; null means
     * start-over is not offered.
     */
    public StartOverPlaybackOptionModel startOverOption;

    @Override
    public OptionModel createPlaybackItem() {
        if (hasStartOverOption()) {
            return this.startOverOption;
        }
        return new PlaybackOptionsModel(this.contentData);
    }

    @Override
    public PresenterSelector createRowPresenter() {
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        // Only the PlaybackOptionItem presenter gets the header presenter; EpisodeItem rows use a
        // second presenter with no header.
        RowPresenter playbackOptionsRowPresenter = new PlaybackOptionsRowPresenter(this.navigationHost, this.flowRouter, hasStartOverOption());
        playbackOptionsRowPresenter.setHeaderPresenter(new OptionsHeaderPresenter(this, R.layout.tv_assets_options_header_layout, false));
        classPresenterSelector.addClassPresenter(PlaybackOptionItem.class, playbackOptionsRowPresenter);
        classPresenterSelector.addClassPresenter(EpisodeItem.class, new PlaybackOptionsRowPresenter(this.navigationHost, this.flowRouter, hasStartOverOption()));
        return classPresenterSelector;
    }

    @Override
    public rx.Observable<ContentData> createContentObservable() {
        return this.contentLoader.load();
    }

    public final boolean hasStartOverOption() {
        return this.startOverOption != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the logging context follows the current
        // content data after returning to this screen.
        Logger.getInstance().eventContext.updateContentData(this.contentData);
        AnalyticsTracker.trackScreen("Play Options");
    }
}
