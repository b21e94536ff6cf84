/*
 * Checks and parses plain values without throwing on null or bad input.
 */
package common.util;

/** Null-safe checks and parsing of plain values. */
public final class ValueUtils {
    private ValueUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The text as an int, or the fallback when it is missing or not a number. */
    public static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Surrounding spaces are trimmed first: " 42 " gives 42, while "4.2" or "" give the
            // fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** True when the array has at least one non-null element, and for Booleans only TRUE counts. */
    public static <T> boolean isNotEmpty(T[] values) {
        if (values == null) {
            return false;
        }
        for (T value : values) {
            // A Boolean FALSE counts as empty: {null, FALSE} gives false, while {null, 0} gives
            // true because an Integer 0 is not Boolean.FALSE.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
