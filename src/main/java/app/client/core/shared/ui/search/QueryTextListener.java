/*
 * Passes SearchView callbacks on to an Rx subscriber; submit and change both go through deliver.
 */
package app.client.core.shared.ui.search;

import android.widget.SearchView;

import rx.Observable;
import rx.Subscriber;

/**
 * Hands each change of a search view's text to a subscriber (a submitted text too); it stops once
 * the subscriber has unsubscribed.
 */
public class QueryTextListener implements SearchView.OnQueryTextListener {
    public final Observable.OnSubscribe<CharSequence> source;
    public final Subscriber<? super CharSequence> subscriber;

    public QueryTextListener(Observable.OnSubscribe<CharSequence> source, Subscriber<? super CharSequence> subscriber) {
        this.source = source;
        this.subscriber = subscriber;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return deliver(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return deliver(newText);
    }

    private boolean deliver(String text) {
        // Returning false after unsubscription lets the SearchView handle the event itself; true
        // marks it as handled.
        if (subscriber.isUnsubscribed()) {
            return false;
        }
        // Submitting emits the text again, even when a change already emitted it.
        subscriber.onNext(text);
        return true;
    }
}
