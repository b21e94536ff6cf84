/*
 * Reads the provider switch once per subscription, on the subscribing thread, and emits it as the
 * only value.
 */
package app.tv.client.core.feature.location;

import com.symerex.client.connect.core.location.LocationChecker;

import rx.Single;
import rx.SingleSubscriber;

/** Whether the checker's location provider is switched on in the device settings. */
public final class SettingsStatusOnSubscribe implements Single.OnSubscribe<Boolean> {
    public final LocationChecker checker;

    public SettingsStatusOnSubscribe(LocationChecker checker) {
        this.checker = checker;
    }

    @Override
    public void call(SingleSubscriber<? super Boolean> subscriber) {
        // The read happens at subscribe time, not when the Single is built, so each subscriber
        // sees the current setting.
        subscriber.onSuccess(checker.locationManager.isProviderEnabled(checker.provider));
    }
}
