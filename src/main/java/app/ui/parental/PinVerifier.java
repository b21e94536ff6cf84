/*
 * Turns the backend's parental PIN check for the active profile into a Single that yields true or
 * false.
 */
package app.ui.parental;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action0;

/** Checks a parental PIN of the active profile with the backend. */
public final class PinVerifier {
    private PinVerifier() {
    }

    /**
     * The check of the PIN, run when subscribed: true when it is the profile's PIN (onVerified runs
     * first), on the main thread, false when the backend refuses it; other failures are passed on.
     */
    public static Single<Boolean> verify(String pin, Action0 onVerified) {
        JsonObject body = new JsonObject();
        body.addProperty("pin", pin);
        // Deferred, so the auth token and profile ID are read and the request is sent on each
        // subscription; completion maps to true, a 403 to false, and other errors pass on.
        return Single.defer(() -> AppManager.getAppComponent().restClient().getCoreServices()
                .verifyParentalPin(AppManager.getAppComponent().authController().getAuthToken(),
                        ProfileManager.getInstance().getActiveProfileId(), body)
                .toSingleDefault(Boolean.TRUE))
                .onErrorResumeNext(e -> isRefused(e) ? Single.just(Boolean.FALSE) : Single.error(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(ok -> {
                    // Runs after the switch to the main thread and before the subscriber's success
                    // callback, so onVerified always comes first.
                    if (ok && onVerified != null) {
                        onVerified.call();
                    }
                });
    }

    private static boolean isRefused(Throwable e) {
        // Only an HTTP 403 response counts as a refused PIN.
        return e instanceof retrofit2.HttpException && ((retrofit2.HttpException) e).code() == 403;
    }
}
