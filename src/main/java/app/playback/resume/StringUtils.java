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

    public static boolean hasItems(Collection<?> value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(CharSequence value) {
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

    /** Joins the values with commas, skipping nulls. */
    public static String join(Collection<?> values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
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

    public static String join(Object[] values) {
        return values == null ? "" : join(Arrays.asList(values));
    }

    /** Sorts the values, then joins them with commas. */
    public static String sortAndJoin(Collection<String> values) {
        if (values == null) {
            return "";
        }
        List<String> sorted = new ArrayList<>(values);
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
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** Splits a list of values separated by commas, semicolons or pipes. */
    public static List<String> splitValues(String value) {
        return value == null ? new ArrayList<>() : split(value.replace(';', ',').replace('|', ','));
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
