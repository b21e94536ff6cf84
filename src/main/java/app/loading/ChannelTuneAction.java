/*
 * Subscribes to a channel search and tunes when the search ends, whether it completes or fails.
 * Emitted channels are ignored, because the tune reads the helper's pendingRequest instead.
 */
package app.loading;

import rx.Observer;

/** Tunes once the running channel search has ended. */
public final class ChannelTuneAction implements Observer<Object> {
    public final ChannelChangeHelper.TuneToCurrentChannel tune;

    public ChannelTuneAction(ChannelChangeHelper.TuneToCurrentChannel tune) {
        this.tune = tune;
    }

    @Override
    public void onCompleted() {
        tune.call();
    }

    @Override
    public void onError(Throwable e) {
        tune.call();
    }

    @Override
    public void onNext(Object channel) {
    }
}
