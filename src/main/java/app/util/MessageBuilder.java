/*
 * Small helpers for assembling text and inflating views. build appends a string resource and then
 * each part to a StringBuilder the caller owns, while start gives a fresh builder that appendAll
 * can extend.
 */
package app.util;

/**
 * Builds log and UI messages from parts.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** Inflates the layout with the inflater of the parent's context. */
    public static android.view.View inflate(android.view.ViewGroup parent, int layoutRes, android.view.ViewGroup root, boolean attachToRoot) {
        // The root and attachToRoot are passed through unchanged; the parent only supplies the
        // context.
        return android.view.LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /** Appends the string resource, then each part, to the builder; returns the whole text (e.g. a deep link). */
    public static String build(android.content.Context context, int resId, StringBuilder sb, Object... parts) {
        sb.append(context.getString(resId));
        return appendAll(sb, parts).toString();
    }

    /** Appends each part in order. */
    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            // StringBuilder.append(Object) writes a null part as the text null.
            sb.append(part);
        }
        return sb;
    }

    /** A message started with the given text, to append more to. */
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
