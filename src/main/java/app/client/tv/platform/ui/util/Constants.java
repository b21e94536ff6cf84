package app.client.tv.platform.ui.util;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.env.ApiEnvironment;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/** Helpers the TV screens share: the live clock. */
public final class Constants {
    private Constants() {
    }

    /** Shows the time of day (server clock, "h:mm a") in the view and keeps it current every second until unsubscribed. */
    public static Subscription startClock(final TextView clockView) {
        return Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> clockView.setText(new SimpleDateFormat("h:mm a", Locale.getDefault())
                        .format(new Date(ApiEnvironment.nowMillis()))));
    }
}
