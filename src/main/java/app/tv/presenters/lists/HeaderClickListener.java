/*
 * Handles a click on a season header. It casts the presenter's clickListener to
 * DetailsSeriesEpisodeFragment, records the season's name as the selected season, then asks that
 * fragment's loader to load the season.
 */
package app.tv.presenters.lists;

import android.view.View;

import app.client.core.tv.common.model.series.Episode;
import app.ui.shows.DetailsSeriesEpisodeFragment;

/** A click on a season header: the season becomes the chosen one and its episodes load. */
public class HeaderClickListener implements View.OnClickListener {
    public final SeasonHeaderPresenter presenter;
    public final Episode season;

    public HeaderClickListener(SeasonHeaderPresenter presenter, Episode season) {
        this.presenter = presenter;
        this.season = season;
    }

    @Override
    public void onClick(View view) {
        // This throws ClassCastException if the presenter's clickListener is of any other type.
        DetailsSeriesEpisodeFragment details = (DetailsSeriesEpisodeFragment) presenter.clickListener;
        details.selectedSeason = season.name;
        details.loader.loadSeason(season);
    }
}
