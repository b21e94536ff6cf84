/*
 * Bridges an RxJava Completable's lifecycle to the presenter: subscribing starts the load, and
 * then exactly one terminal event, completion or error, ends it, each forwarded unchanged.
 */
package app.shared.client.lib.mobile.details.movie;

import rx.CompletableSubscriber;
import rx.Subscription;

/** Ends the movie page's load: hides the loading view, or shows the error. */
public class MovieDetailsSubscriber implements CompletableSubscriber {
    public final MovieDetailsPresenter presenter;

    public MovieDetailsSubscriber(MovieDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
        presenter.onLoadFinished();
    }

    @Override
    public void onError(Throwable error) {
        presenter.onLoadFailed(error);
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        // Rx calls onSubscribe before any terminal event, so onLoadStarted always comes before
        // onLoadFinished or onLoadFailed for one subscription.
        presenter.onLoadStarted();
    }
}
