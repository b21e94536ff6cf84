package app.util;

/**
 * Builds log and UI messages from parts.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** Appends each part in order. */
    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
