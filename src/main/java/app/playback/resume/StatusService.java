/*
 * Fetches the account's recording quota type from the REST base URL and turns it into a
 * QuotaUpdate by comparing it with the type kept from the last successful fetch. quotaUpdates
 * wraps the HTTP call so that it runs on subscription. update does the comparison and guards the
 * only shared state, lastQuotaType, with the object's lock.
 */
package app.playback.resume;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.connect.core.recording.QuotaChangeType;
import com.symerex.client.connect.core.recording.QuotaType;

import app.core.quota.QuotaUpdate;
import app.di.recording.AppComponent;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import tv.client.app.core.connect.common.Host;

/**
 * The account status the TV shell checks on each start: the recording (nDVR) quota type the
 * backend reports at {@code recordings/quota}, compared with the type seen before.
 */
public class StatusService {
    public final AppComponent component;
    /** The quota type of the previous check, or null before the first. */
    public QuotaType lastQuotaType;

    public StatusService(AppComponent component) {
        this.component = component;
    }

    /** One update per call: whether and how the type changed, and the type now. */
    public Observable<QuotaUpdate> quotaUpdates() {
        // fromCallable does nothing until subscribed and repeats the request for each subscriber;
        // execute() blocks the subscribing thread, since no scheduler is set here.
        return Observable.fromCallable(() -> {
            Request request = new Request.Builder().url(Host.getRestBaseUrl() + "recordings/quota").build();
            try (Response response = component.httpClient().newCall(request).execute()) {
                // A failed status, an empty body or a parse failure below reaches the subscriber
                // as onError and leaves lastQuotaType unchanged.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("quota status " + response.code());
                }
                JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                QuotaType current = QuotaType.fromName(body.get("quota_type").getAsString());
                return update(current);
            }
        });
    }

    /** Compares the given type with the previous one and remembers it. */
    public synchronized QuotaUpdate update(QuotaType current) {
        QuotaType old = lastQuotaType;
        lastQuotaType = current;
        // The first check has nothing to compare with, so it only remembers its type and reports
        // NONE; a repeat of the same type also reports NONE.
        if (old == null || old == current) {
            return new QuotaUpdate(false, QuotaChangeType.NONE, current);
        }
        // The declaration order of the QuotaType constants decides the direction. Example: old
        // ordinal 2 with current ordinal 0 gives DOWNGRADE, and current ordinal 3 gives UPGRADE.
        QuotaChangeType change = current.ordinal() < old.ordinal() ? QuotaChangeType.DOWNGRADE : QuotaChangeType.UPGRADE;
        return new QuotaUpdate(true, change, current);
    }
}
