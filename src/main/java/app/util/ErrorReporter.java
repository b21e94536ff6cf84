package app.util;

import com.amarillo.tv.platform.R;

import app.util.dictionary.ClientDictionary;

/** Builds the messages the screens show when something finds nothing or fails. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** The "no results" message of a search, naming what was searched for. */
    public static String formatNoResults(String keyword) {
        return ClientDictionary.getInstance().getString(R.string.search_no_results, keyword == null ? "" : keyword);
    }

    /** The "no results" message of a search (the TV search's name for {@link #formatNoResults}). */
    public static String formatMessage(String query) {
        return formatNoResults(query);
    }
}
