/*
 * Turns times into the short text the option rows show. Each call builds a new SimpleDateFormat in
 * the device's default locale, so no formatter is shared between calls or threads.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the option rows write them: an expiry date, and the day of an upcoming program. */
public final class DateFormats {
    private DateFormats() {
    }

    /** The date as "MMM d, yyyy" (e.g. "Dec 14, 2026"). */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
    }

    /** "Today", "Tomorrow", or the weekday name, for a time in milliseconds. */
    public static String formatDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(app.env.ApiEnvironment.nowMillis());
        // The difference in years times 366 is added to the difference in day of year; within one
        // year, day 101 against today's day 100 gives 1, hence "Tomorrow".
        int days = (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 366
                + day.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return "Today";
        }
        if (days == 1) {
            return "Tomorrow";
        }
        // Any other difference, a past day included, falls through to the full weekday name.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(millis));
    }
}
