/*
 * Static helpers for the TV screens. They cover null-tolerant emptiness and blank checks, which
 * all fall back on isEmpty or isBlank; joiners and splitters for comma lists and spoken
 * descriptions; and a few screen helpers that build a PIN challenge, a poster row, device text and
 * a row selector. The joiners skip null entries and put a separator only after something has been
 * written. The text helpers treat a null argument as empty instead of throwing.
 */
package app.playback.resume;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Null-safe helpers for strings and lists.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * null and "" are empty, but " " is not (see isBlank for that).
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static boolean isNotEmpty(Collection<?> value) {
        return !isEmpty(value);
    }

    /** True for an http or https URL with a host. */
    public static boolean isValidUrl(String value) {
        if (value == null) {
            return false;
        }
        try {
            java.net.URI uri = new java.net.URI(value.trim());
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    /** The non-empty values joined by single spaces; null entries are left out. */
    public static String listToSpacedString(Object... values) {
        StringBuilder out = new StringBuilder();
        for (Object value : values) {
            // An entry whose toString is empty is skipped, but whitespace is kept. Example: ("a",
            // null, "", 3) gives "a 3".
            if (value != null && !value.toString().isEmpty()) {
                if (out.length() > 0) {
                    out.append(' ');
                }
                out.append(value);
            }
        }
        return out.toString();
    }

    /** An accessibility description: the non-empty parts in order, joined by spaces. */
    public static String buildContentDescription(String... parts) {
        // The cast hands the String array over as the Object varargs array, so each part is joined
        // as its own value.
        return listToSpacedString((Object[]) parts);
    }

    /**
     * Asks for the parental PIN before content of the rating plays on: the TV PIN challenge opens
     * over the screen; the callback gets whether it was accepted (the right PIN closes the
     * challenge, and the screen below shows as it did: still hidden over playing video; leaving it
     * with BACK or MENU is "not accepted").
     */
    public static void requestPin(String rating, Object navigator, rx.functions.Action1<Boolean> callback) {
        app.content.util.logging.Logger.getInstance().log("StringUtils",
                com.symerex.client.connect.core.log.event.EventConstants.LogLevel.INFO, "PIN asked for rating {}", rating);
        app.ui.pin.PinChallengeFragment challenge = new app.ui.pin.PinChallengeFragment();
        challenge.contentRating = rating;
        // navigator must be a FragmentNavigator; the casts throw ClassCastException otherwise.
        FragmentNavigator below = (FragmentNavigator) navigator;
        // Read before the challenge is pushed, so it describes the screen under the challenge. It
        // is true when no screen is current or the current one is hidden.
        boolean uiHidden = below.getCurrentFragment() == null || below.getCurrentFragment().isHidden();
        challenge.overlayController2 = new app.ui.parental.ParentalOverlayController() {
            @Override
            public void onPinVerified() {
                // Over hidden UI the challenge is popped and the UI hidden again; otherwise goBack
                // leaves the challenge. The callback runs only after this navigation.
                if (uiHidden) {
                    below.popBackStack();
                    below.hideUi();
                } else {
                    below.goBack();
                }
                callback.call(Boolean.TRUE);
            }

            @Override
            public void hide() {
                callback.call(Boolean.FALSE);
            }
        };
        ((FragmentNavigator) navigator).pushFragment(challenge, true);
    }

    /** The two texts with the separator between them (e.g. a title and a message for a screen reader). */
    public static String join(CharSequence first, String separator, CharSequence second) {
        // String conversion writes null as "null", so join(null, ": ", "x") gives "null: x".
        return String.valueOf(first) + separator + second;
    }

    /** The two texts as one description, separated by a comma (e.g. a title and its role for a screen reader). */
    public static String combine(CharSequence first, CharSequence second) {
        // Example: combine("Play", "button") gives "Play, button"; a null part is written as
        // "null".
        return first + ", " + second;
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return isEmpty(value);
    }

    public static boolean isNullOrEmpty(Collection<?> value) {
        return isEmpty(value);
    }

    public static boolean isEmptyList(Collection<?> value) {
        return isEmpty(value);
    }

    public static boolean isNotEmptyList(Collection<?> value) {
        return !isEmpty(value);
    }

    /** Whether a freshly loaded list should be diffed into what is shown: it has items. */
    public static boolean shouldUpdate(Collection<?> items) {
        return hasItems(items);
    }

    public static boolean hasItems(Collection<?> value) {
        return !isEmpty(value);
    }

    /** The first text when it has any, else the second. */
    public static String chooseText(String first, String second) {
        // Whitespace-only counts as no text, so chooseText("  ", "b") gives "b".
        return hasText(first) ? first : second;
    }

    public static boolean isBlank(CharSequence value) {
        // trim() removes every character up to U+0020, so "\t\n" is blank.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence value) {
        return !isBlank(value);
    }

    public static boolean hasText(CharSequence value) {
        return isNotBlank(value);
    }

    public static boolean hasValue(CharSequence value) {
        return isNotBlank(value);
    }

    /** The non-empty segments of a path, in order (never null). */
    public static java.util.List<String> toSegmentList(java.util.List<String> segments) {
        // A new mutable list on every call, and null input gives an empty list. Example: ["", "a",
        // null, "b"] gives ["a", "b"].
        java.util.List<String> out = new java.util.ArrayList<>();
        if (segments != null) {
            for (String segment : segments) {
                if (isNotEmpty(segment)) {
                    out.add(segment);
                }
            }
        }
        return out;
    }

    /** Joins the values with commas, skipping nulls. */
    public static String join(Collection<?> values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // Example: [a, null, b] gives "a,b", and an all-null list gives "".
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** Joins the values with the separator, skipping nulls. */
    public static String join(Collection<?> values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                if (value != null) {
                    // The separator is added only when the builder already holds text, so a value
                    // that prints as empty gets none after it. Example: ["", "b"] with "-" gives
                    // "b".
                    sb.append(sb.length() > 0 ? separator : "").append(value);
                }
            }
        }
        return sb.toString();
    }

    /** A list of the one item. */
    public static <T> List<T> listOf(T item) {
        // A mutable ArrayList, so the caller may add to it, unlike Collections.singletonList.
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static String join(Object[] values) {
        // A null array gives "", and null elements are skipped by join(Collection).
        return values == null ? "" : join(Arrays.asList(values));
    }

    /** Sorts the values, then joins them with commas. */
    /** The ids as a quoted SQL list, e.g. 'a','b' (quotes inside an id are doubled). */
    public static String joinIds(Collection<String> ids) {
        StringBuilder out = new StringBuilder();
        // ids itself must not be null, or the loop throws NullPointerException; null entries are
        // skipped.
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            if (out.length() > 0) {
                out.append(',');
            }
            // Doubling the quotes keeps each id inside its literal. Example: it's becomes 'it''s',
            // and [a, b] gives 'a','b'.
            out.append('\'').append(id.replace("'", "''")).append('\'');
        }
        return out.toString();
    }

    public static String sortAndJoin(Collection<String> values) {
        if (values == null) {
            return "";
        }
        List<String> sorted = new ArrayList<>(values);
        // Nulls are removed first because natural-order sorting throws on a null element. Example:
        // [b, null, a] gives "a,b".
        sorted.removeAll(Collections.singleton(null));
        Collections.sort(sorted);
        return join(sorted);
    }

    /** Splits a comma separated value into its trimmed, non-empty parts. */
    public static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        if (value == null) {
            return parts;
        }
        // Parts are trimmed and blank ones left out. Example: " a, ,b," gives [a, b].
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** Splits a list of values separated by commas, semicolons or pipes. */
    public static List<String> splitValues(String value) {
        // Semicolons and pipes become commas first, so "a;b|c" gives [a, b, c]. A value that
        // contains any of the three is split as well.
        return value == null ? new ArrayList<>() : split(value.replace(';', ',').replace('|', ','));
    }

    /** The parts joined with no separator; null parts count as empty. */
    public static String concat(Object... parts) {
        StringBuilder out = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                // Example: concat("id", null, 7) gives "id7".
                out.append(part);
            }
        }
        return out.toString();
    }

    /** The non-empty parts joined with spaces (a spoken description). */
    public static String concatAll(Object... parts) {
        return listToSpacedString(parts);
    }

    /** A title as accessibility reads it, with its role (such as "heading") after it. */
    public static String formatAccessibilityText(String text, String role) {
        // Example: ("Movies", "heading") gives "Movies heading"; a null or empty role leaves only
        // the text.
        return buildContentDescription(text, role);
    }

    /** A row of the items' cards drawn by the presenter. */
    public static app.tv.presenters.PosterRowItem toRow(List<com.symerex.client.connect.core.datasources.ContentData> items,
                                                      androidx.leanback.widget.Presenter presenter) {
        androidx.leanback.widget.ArrayObjectAdapter adapter = new androidx.leanback.widget.ArrayObjectAdapter(presenter);
        // The items are added at index 0 of the new, empty adapter, so the row shows them in list
        // order.
        adapter.addAll(0, items);
        return new app.tv.presenters.PosterRowItem(adapter);
    }

    /** Device and app version, as analytics reports them: "maker model, Android x, app y". */
    public static String getDeviceInfo(android.content.Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // An unknown package leaves version null, which is written as "app null".
            version = null;
        }
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android "
                + android.os.Build.VERSION.RELEASE + ", app " + version;
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also writes the causes and suppressed exceptions, so the text holds the
        // whole chain.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The inline overlay of a TV screen's rows (see {@link e.a.a.a.a.browse.ItemActionHandler}). */
    public static e.a.a.a.a.browse.ItemActionHandler createRowSelector(app.tv.ui.fragment.NavigationHost navigator, FlowRouter flowRouter,
                                                                       e.a.a.a.a.browse.ItemActionHandler.Listener listener) {
        // A new handler on every call; nothing is cached.
        return new e.a.a.a.a.browse.ItemActionHandler(navigator, flowRouter, listener);
    }
}
