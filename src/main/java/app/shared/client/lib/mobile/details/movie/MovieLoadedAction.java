/*
 * Completion action for the movie's own load. Action0 carries no value, so onMovieLoaded must read
 * the loaded movie from the presenter's own state.
 */
package app.shared.client.lib.mobile.details.movie;

import rx.functions.Action0;

/** The movie has loaded: its presenter shows it. */
public class MovieLoadedAction implements Action0 {
    public final MovieDetailsPresenter presenter;

    public MovieLoadedAction(MovieDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void call() {
        presenter.onMovieLoaded();
    }
}
