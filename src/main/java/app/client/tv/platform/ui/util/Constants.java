/*
 * Stateless static helpers the TV screens share, from row styling to a ticking clock. Only the
 * clock keeps running, until the returned Subscription is unsubscribed, and it holds its TextView
 * until then.
 */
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

    /** The look of the TV's rows of cards: no shadow and no dimming of the rows not selected. */
    public static void initRowPresenter(androidx.leanback.widget.ListRowPresenter presenter) {
        presenter.setShadowEnabled(false);
        presenter.setSelectEffectEnabled(false);
    }

    /** Gives every row presenter of the selector the look of {@link #initRowPresenter}. */
    public static void setupPresenterSelector(androidx.leanback.widget.PresenterSelector selector) {
        // Presenters that are not ListRowPresenters are left untouched.
        for (androidx.leanback.widget.Presenter presenter : selector.getPresenters()) {
            if (presenter instanceof androidx.leanback.widget.ListRowPresenter) {
                initRowPresenter((androidx.leanback.widget.ListRowPresenter) presenter);
            }
        }
    }

    /** The position of the item in the row's cards, or -1. */
    public static int getItemPosition(Object item, androidx.leanback.widget.ListRow row) {
        // The row's adapter must be an ArrayObjectAdapter, or the cast fails. An item not in it
        // gives -1 from indexOf, as does a null row.
        return row == null ? -1 : ((androidx.leanback.widget.ArrayObjectAdapter) row.getAdapter()).indexOf(item);
    }

    /**
     * The card layout of a module's template, as the grids size their columns by it: 5 logos,
     * 2 posters, 7 cards, else 1 (landscape tiles).
     */
    public static int getLayoutTypeFor(String templateId) {
        // Matches are exact and case-sensitive, so null or any other id, e.g. "Logo", gives 1.
        if ("logo".equals(templateId)) {
            return 5;
        } else if ("poster".equals(templateId)) {
            return 2;
        } else if ("card".equals(templateId)) {
            return 7;
        }
        return 1;
    }

    /** Fails at once when a part the screen needs is missing. */
    public static void check(Object value) {
        // Throws NullPointerException on null and does nothing otherwise.
        java.util.Objects.requireNonNull(value);
    }

    /** Shows the time of day (server clock, "h:mm a") in the view and keeps it current every second until unsubscribed. */
    public static Subscription startClock(final TextView clockView) {
        // The first tick comes at 0 s, so the time shows at once. Ticks run on the main thread,
        // where the view is updated, and each tick builds a new formatter in the current default
        // locale.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> clockView.setText(new SimpleDateFormat("h:mm a", Locale.getDefault())
                        .format(new Date(ApiEnvironment.nowMillis()))));
    }
}
