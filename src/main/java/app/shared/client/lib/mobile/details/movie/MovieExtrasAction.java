/*
 * Success callback for a movie's extras load. The list, possibly empty, goes unchanged to the
 * presenter's onExtrasLoaded, so any filtering or row building happens there.
 */
package app.shared.client.lib.mobile.details.movie;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import rx.functions.Action1;

/** The extras have loaded: the presenter adds their row. */
public class MovieExtrasAction implements Action1<List<ContentData>> {
    public final MovieDetailsPresenter presenter;

    public MovieExtrasAction(MovieDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void call(List<ContentData> extras) {
        presenter.onExtrasLoaded(extras);
    }
}
